/* Stand-in for the JPush SDK's TagAliasCallback: told the outcome of setting alias and tags (0 = success). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
