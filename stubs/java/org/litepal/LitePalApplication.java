// A small replacement for the ORM library's application class: it only keeps the application
// context that the record classes in org.litepal.crud use to open their SQLite database.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        // Null before onCreate; LitePal throws instead.
        return context;
    }
}
