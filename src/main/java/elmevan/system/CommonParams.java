/*
 * Shared string keys, implicitly public static final, which BaseActivity and BaseFragment inherit
 * by implementing the interface, so their subclasses can use them unqualified.
 */
package elmevan.system;

public interface CommonParams {
	String KEY_FRAGMENT = "fragment";
	String KEY_LIST = "list";
	String KEY_RESULT = "result";
	String KEY_TITLE = "title";
	String KEY_DATA = "data";
	String KEY_JSON = "json";
	String KEY_PARAM_1 = "param1";
	String KEY_PARAM_2 = "param2";
	String KEY_PARAM_3 = "param3";
	String KEY_INDEX = "index";
	String KEY_ID = "id";
	String KEY_URL = "url";
	String KEY_PARENT_ID = "pid";
	String KEY_BUNDLE = "bundle";
	String KEY_FULLSCREEN = "fullscreen";
	String KEY_TYPE = "type";
	String KEY_STATE = "state";
	String KEY_VALUE = "value";
}
