// A stand-in for the push SDK's alias/tag result callback (this build has no push service).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
