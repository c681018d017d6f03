/* Stand-in for the application's native library "jni": LuPingShenQiApplication loads it,
   and no Java method is declared native against it, so it is empty. */
