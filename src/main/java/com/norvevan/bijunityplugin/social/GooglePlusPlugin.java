/*
 * Bridges a Unity game to Google+ through GameHelper, reporting every outcome back to Unity by
 * UnitySendMessage on the stored GameObject. A caller first obtains the singleton with an
 * activity, then calls setup. Setup records the target object and client id, then builds and
 * configures the helper on the UI thread; until that task runs, isInitialized stays false and
 * lifecycle and sign-in calls are ignored or reported as failures. Sign-in results arrive through
 * the GameHelperListener methods. People API loads and the share dialog finish asynchronously in
 * result callbacks or onActivityResult, which serialize the outcome to JSON or plain strings for
 * the named Unity callback methods.
 */
package com.norvevan.bijunityplugin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives activity lifecycle events through SocialPlugin, and receives sign-in outcomes from
 * GameHelper as its listener.
 */
public class GooglePlusPlugin implements SocialPlugin, GameHelper.GameHelperListener {
	private static final String LOG_TAG = "GooglePlusPlugin";
	/**
	 * Shared by all callers; only the activity passed to the first getInstance call is ever
	 * stored.
	 */
	private static GooglePlusPlugin mInstance = null;

	private Activity mActivity = null;
	private GameHelper mHelper = null;
	private boolean mInitialized = false;
	/**
	 * Name of the Unity GameObject that receives every UnityCallback message; it is set by setup.
	 */
	private String mGameObject = null;
	/**
	 * Filled by setupClientId, either from the setup argument or from manifest meta-data, and null
	 * when neither yields a value.
	 */
	private String mClientId = null;
	/**
	 * Static and false by default, so nothing is logged until enableLogging(true, ...) is called;
	 * enableVerbose only matters once this is true.
	 */
	private static boolean enableLog = false;
	private static boolean enableVerbose = true;

	private GooglePlusPlugin(Activity currentActivity) {
		mActivity = currentActivity;
		mHelper = null;
		mInitialized = false;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. For example,
	 * getInstance(a) followed by getInstance(b) returns the instance bound to a.
	 */
	public static synchronized GooglePlusPlugin getInstance(Activity currentActivity) {
		debugLog("GooglePlusPlugin.getInstance currentActivity=" + (currentActivity == null ? "(null)" : currentActivity.toString()));

		if(mInstance == null) {
			mInstance = new GooglePlusPlugin(currentActivity);
		}

		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		debugLog("onCreate : " + isInitialized());

		return;
	}

	@Override
	public void onDestroy() {
		debugLog("onDestroy : " + isInitialized());

		return;
	}

	@Override
	public void onStart() {
		debugLog("onStart : " + isInitialized());

		// Before setup's UI-thread task has set mInitialized, start events are dropped; this is
		// why setup calls onStart itself when autoConnect is set.
		if(isInitialized()) {
			mHelper.onStart(mActivity);
		}

		return;
	}

	@Override
	public void onStop() {
		debugLog("onStop : " + isInitialized());

		if(isInitialized()) {
			mHelper.onStop();
		}

		return;
	}

	@Override
	public void onPause() {
		debugLog("onPause");

		return;
	}

	@Override
	public void onResume() {
		debugLog("onResume");

		return;
	}

	@Override
	public void onBackPressed() {
		debugLog("onBackPressed");

		return;
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		debugLog("onActivityResult requestCode[" + requestCode + "] responseCode[" + responseCode + "]");

		if(!isInitialized()) {
			debugLog("onActivityResult not initialized.");
			return;
		}

		boolean processed = false;
		switch(requestCode) {
			case REQUEST_SHARE:
				onInteractivePost(responseCode, data);
				processed = true;
				break;
			default:
				processed = false;
		}

		if(!processed) {
			// The incoming request code is forwarded unchanged except for the one
			// achievements/10001 pair rewritten below.
			int request = requestCode;
			if(requestCode == GooglePlayGameServicesPlugin.REQUEST_ACHIEVEMENTS && responseCode == 10001) {
				// pass this result to the helper under request code 9001
				request = GameHelper.RC_RESOLVE;
			}

			mHelper.onActivityResult(request, responseCode, data);
		}

		return;
	}

	/*
	 * 内部初期化
	 */

	static final int REQUEST_SHARE = 511;

	/**
	 * Maps null to "", so isEmpty treats null, "" and any object whose toString is "" the same
	 * way.
	 */
	private static String toSS(Object o) {
		return (o == null) ? "" : o.toString();
	}

	private static boolean isEmpty(Object o) {
		return "".equals(toSS(o));
	}

	/**
	 * Any Throwable thrown while logging is swallowed, so logging can never interrupt the caller.
	 */
	private static void debugLog(String message) {
		if(enableLog) {
			try {
				Log.i(LOG_TAG,message);
			} catch (Throwable e) {
				return;
			}
		}
	}

	/**
	 * A stack trace is appended only when verbose logging is on and an error is given. If
	 * capturing the trace fails, the plain message is still logged, and the writers are closed in
	 * finally on every path.
	 */
	private static void debugLog(String message, Throwable error) {
		if(enableLog) {
			try {
				StringBuffer msg = new StringBuffer();
				msg.append(message);
				if(enableVerbose && error != null) {
					StringWriter sw = null;
					PrintWriter pw = null;
					try {
						sw = new StringWriter(1024);
						pw = new PrintWriter(sw);
						error.printStackTrace(pw);

						msg.append("\n").append(sw.toString());
					} catch (Exception e) {
					} finally {
						if(pw != null) {
							try{pw.close();} catch(Exception e) {}
						}
						if(sw != null) {
							try{sw.close();} catch(Exception e) {}
						}
					}
				}

				Log.i(LOG_TAG,msg.toString());
			} catch (Throwable e) {
				return;
			}
		}
	}
	
	/**
	 * Both flags are static and affect every caller. GameHelper copies enableLog only inside
	 * setup's UI task, so calling this afterwards does not change the helper's own logging.
	 */
	public void enableLogging(boolean enable, boolean verbose) {
		enableLog = enable;
		enableVerbose = verbose;
		return;
	}

	private boolean isInitialized() {
		// Both checks are needed: the UI task assigns mHelper before setting mInitialized, and a
		// plugin that was never set up has a null helper.
		return mInitialized && mHelper != null;
	}

	/**
	 * Stores the game object and client id synchronously, then defers creating the helper to the
	 * UI thread and returns before the helper exists. A second call after initialization throws
	 * instead of replacing the helper.
	 */
	public void setup(final String gameObject, final String clientId, final boolean autoConnect) {
		debugLog("setup gameObject[" + gameObject + "] clientid[" + clientId + "]");

		if(isInitialized()) {
			debugLog("setup already setupped on gameObject[" + gameObject + "] clientid[" + clientId + "]");
			throw new RuntimeException("GooglePlusPlugin is already setupped.");
		}

		mGameObject = gameObject;
		setupClientId(clientId);

		final Activity activity = mActivity;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The helper is built inside the UI-thread runnable and requests only the Plus
				// client.
				mHelper = new GameHelper(activity, GameHelper.CLIENT_PLUS);
				mHelper.setup(GooglePlusPlugin.this);

				mHelper.enableDebugLog(enableLog);
				mHelper.setConnectOnStart(autoConnect);
				if(autoConnect) {
					// Called here directly because onStart() forwards nothing while the plugin is
					// uninitialized; without it, the first automatic connection would wait for the
					// next activity start.
					mHelper.onStart(activity);
				}

				// Set last, so isInitialized turns true only after the helper is fully configured.
				mInitialized = true;

				return;
			}

		});

		return;
	}

	private void setupClientId(String clientId) {

		// An explicit non-empty id wins. Otherwise the APP_ID meta-data gets the suffix appended;
		// for example, "123" becomes "123.apps.googleusercontent.com". Missing meta-data causes an
		// exception that is caught and yields null, while an empty APP_ID leaves mClientId
		// unchanged.
		if((clientId == null) || ("".equals(clientId))) {
			try {
				Activity activity = mActivity;
				ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				String appId = applicationInfo.metaData.getString("com.google.android.gms.games.APP_ID");
				if((appId != null) && (!"".equals(appId))) {
					mClientId = appId + (".apps.googleusercontent.com");
				}
			} catch (Exception e) {	// NameNotFoundExceptionとNullPointerExceptionを処理
				debugLog("Unknown client id.");
				mClientId = null;
			}
		} else {
			mClientId = clientId;
		}

		return;
	}

	/*
	 * 内部ヘルパー
	 */

	private void UnityCallback(String cb, String message) {
		debugLog("UnityCallback cb[" + cb + "] message[" + message + "]");
		// Unity looks up method cb on the GameObject named by mGameObject and passes it the
		// message string.
		UnityPlayer.UnitySendMessage(mGameObject, cb, message);
		return;
	}

	/*
	 * ログイン処理
	 */

	public void authenticate() {
		debugLog("authenticate");

		if(!isInitialized()) {
			debugLog("authenticate not initialized.");

			// When uninitialized, the failure is reported to Unity from a runnable posted to the
			// UI thread instead of inside this call.
			final Activity activity = mActivity;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This pause runs on the UI thread and blocks it for 500 ms before the failure
					// callback is sent.
					try {Thread.sleep(500);}catch(InterruptedException e){}
					UnityCallback("_PluginCB_onSignInFailed","Must be initialized at first.");
					return;
				}

			});

			return;
		}

		debugLog("authenticate");

		// The outcome comes back through onSignInSucceeded or onSignInFailed below.
		mHelper.beginUserInitiatedSignIn();

		return;
	}

	public void signOut() {
		if(!isInitialized()) {
			debugLog("signOut not initialized.");
			return;
		}

		debugLog("signOut");

		mHelper.signOut();

		return;
	}

	public boolean isSignedIn() {
		boolean ret = false;

		// Returns false without asking the helper when setup has not completed.
		if(!isInitialized()) {
			debugLog("isSignedIn not initialized.");
			return ret;
		}

		ret = mHelper.isSignedIn();
		debugLog("isSignedIn: ret[" + ret + "]");

		return ret;
	}

	@Override
	public void onSignInSucceeded() {
		debugLog("onSignInSucceeded");

		// Sign-in callbacks carry an empty message; only the method name distinguishes the
		// outcomes.
		UnityCallback("_PluginCB_onSignInSucceeded", "");

		return;
	}

	@Override
	public void onSignInFailed() {
		debugLog("onSignInFailed");

		UnityCallback("_PluginCB_onSignInFailed", "");

		return;
	}

	/*
	 * GooglePlusAPI共通ヘルパー
	 */

	/** 
	 * Returns the common timeout for google api calls.
	 *
	 * @return {@code 3l}
	 */
	protected long getGoogleApiTimeout() {
		// Paired with getGoogleApiTimeoutUnit to give each People API result callback a
		// three-second limit; subclasses may override both.
		return 3l;
	}

	/** 
	 * Returns the common timeout unit for google api calls.
	 *
	 * @return {@code TimeUnit.SECONDS}
	 */
	protected TimeUnit getGoogleApiTimeoutUnit() {
		return TimeUnit.SECONDS;
	}

	/**
	 * Builds {"id","name","gender"}, with an empty string for any absent field. The display name
	 * is preferred, with the structured name's toString as fallback. Gender 0 maps to "male", 1 to
	 * "female", any other value to "unknown", and a missing gender stays "". A null person or a
	 * JSON error returns null.
	 */
	private JSONObject toJSON(Person person) {
		String id = "";
		String name = "";
		String gender = "";
		JSONObject person_json = null;
		
		try {
			if(person == null) {
				debugLog("toJSON : person is null.");
			} else {
				if(person.hasId()) {
					id = person.getId();
				}
				if(person.hasDisplayName()) {
					name = person.getDisplayName();
				} else {
					if(person.hasName()) {
						name = person.getName().toString();
					}
				}
				if(person.hasGender()) {
					switch(person.getGender()) {
					case 0:
						gender = "male";
						break;
					case 1:
						gender = "female";
						break;
					default:
						gender = "unknown";
					}
				}

				person_json = new JSONObject();
				person_json.put("id",id);
				person_json.put("name", name);
				person_json.put("gender", gender);
			}

			return person_json;
		} catch (Exception e) {
			debugLog("toJSON: person json error. " + e.getMessage());
			return null;
		}
	}
	
	private boolean isActivityResultSuccess(int resultCode) {
		// With dontCareCancel true, a cancelled activity counts as success.
		return isActivityResultSuccess(resultCode,true);
	}
	
	private boolean isActivityResultSuccess(int resultCode, boolean dontCareCancel) {
		// RESULT_CANCELED returns the caller's flag unchanged, the games error codes 10001 to
		// 10005 return false, and every other code returns true. For example, (0, true) gives true
		// and (10002, true) gives false.
		switch(resultCode) {
		case Activity.RESULT_CANCELED:
			break;
		// error result codes of the games activities
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
			dontCareCancel = false;
			break;
		default:
			dontCareCancel = true;
		}
		return dontCareCancel;
	}

	/*
	 * GooglePlusAPI:ユーザ取得
	 */

	public boolean loadPerson(String userid) {
		// The return value says only whether the load was issued; the person itself arrives later
		// in _PluginCB_onLoadPersonSucceeded or _PluginCB_onLoadPersonFailed.
		boolean requested = false;
		debugLog("loadPerson userid[" + userid + "]");

		// Relies on mHelper, which is assigned by setup's UI-thread task.
		final GoogleApiClient apiClient = mHelper.getApiClient();
		final long timeout = getGoogleApiTimeout();
		final TimeUnit timeUnit = getGoogleApiTimeoutUnit();
		String personid = userid;

		if(isEmpty(personid)) {
			// An empty or null userid loads the signed-in user.
			personid = "me";
		}

		if(!isEmpty(personid)) {
			// Final copy so the anonymous callback can include the requested id in its logs.
			final String useridcopy = userid;	// for inner-class
			try {
				ResultCallback<People.LoadPeopleResult> loadPeopleResultCallback = new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult result) {
						Status status = result.getStatus();

						if(status == null || !status.isSuccess()) {
							failLoadPerson(result);
						} else {
							PersonBuffer personBuffer = null;
							Person person = null;

							try {
								personBuffer = result.getPersonBuffer();

								// Only the first entry of the buffer is reported; an empty buffer
								// is treated as a failure.
								if(personBuffer.getCount() > 0){person = personBuffer.get(0);}
								debugLog("loadPerson : " + ((person == null) ? "(null)" : person.toString()));

								if(person != null) {
									succeedLoadPerson(result, person);
								} else {
									/*
									 * No-Person : Fail - no userdata
									 */
									debugLog("loadPerson userid[" + useridcopy + "]: No person.");
									failLoadPerson(result);
								}
							} catch (Exception e) {
								/*
								 * Person-Unknown-Error : Fail - Unknown
								 */
								debugLog("loadPerson failed: Unknown error: " + e.toString(), e);
								failLoadPerson(result);
							} finally {
								// The buffer is closed on every path once obtained, including
								// after a failure callback.
								if(personBuffer != null) {
									try {
										personBuffer.close();
									} catch (Exception e) {
									}
								}
							}
						}

						return;
					}

				};

				// If the request throws synchronously, false is returned and no Unity callback is
				// sent.
				Plus.PeopleApi.load(apiClient, personid).setResultCallback(loadPeopleResultCallback,timeout, timeUnit);
				requested = true;
			} catch (Exception e) {
				/*
				 * Exception : Fail - Unknown
				 */
				debugLog("loadPerson failed: Could not load person. " + personid);
			}
		}

		return requested;
	}

	private void succeedLoadPerson(People.LoadPeopleResult result, Person person) {
		debugLog("succeedLoadPeople : " + ((person == null) ? "(null)" : person.toString()));

		// A person that cannot be serialized is reported as a load failure rather than as empty
		// JSON.
		JSONObject json = toJSON(person);
		if(json == null) {
			failLoadPerson(result);
		} else {
			UnityCallback("_PluginCB_onLoadPersonSucceeded", json.toString());
		}

		return;
	}

	private void failLoadPerson(People.LoadPeopleResult result) {
		debugLog("failLoadPerson : " + result);

		// The failure message is the result's toString, or "" when the result is null.
		UnityCallback("_PluginCB_onLoadPersonFailed", (result != null) ? result.toString() : "");

		return;
	}

	/*
	 * GooglePlusAPI:友達一覧取得
	 */

	public boolean loadVisiblePeople(String userid) {
		// Returns true only if the visible-people request was issued. The early failure paths,
		// such as no current person, an id mismatch or a synchronous exception, only log and
		// return false, with no Unity callback.
		boolean requested = false;

		debugLog("loadVisiblePeople userid[" + userid + "]");

		final GoogleApiClient apiClient = mHelper.getApiClient();
		final long timeout = getGoogleApiTimeout();
		final TimeUnit timeUnit = getGoogleApiTimeoutUnit();
		// The current person's id is needed to check a non-empty userid argument.
		final Person me = Plus.PeopleApi.getCurrentPerson(apiClient);

		if(me == null || !me.hasId()) {
			/*
			 * Exception : Fail - Unknown
			 */
			debugLog("loadVisiblePeople failed: Could not get current person. " + me);
		} else {
			String personid = me.getId();

			if(!isEmpty(personid)) {
				// a given userid must be the current person
				if(!isEmpty(userid) && (userid.compareTo(personid) != 0)) {
					/*
					 * User-Must-Be-Current-Person : Fail - invalid-param
					 */
					debugLog("loadVisiblePeople failed: User must be current person. userid[" + userid + "]  current[" + personid + "]");
				} else {
					try {
						ResultCallback<People.LoadPeopleResult> loadPeopleResultCallback = new ResultCallback<People.LoadPeopleResult>() {

							@Override
							public void onResult(People.LoadPeopleResult result) {
								Status status = result.getStatus();

								if(status == null || !status.isSuccess()) {
									failLoadVisiblePeople(result);
								} else {
									PersonBuffer personBuffer = null;

									try {
										personBuffer = result.getPersonBuffer();
										String nextPageToken = result.getNextPageToken();

										debugLog("loadVisiblePeople : " + personBuffer.getCount() + " next[" + nextPageToken + "]");

										// The buffer is serialized here, before finally closes it.
										succeedLoadVisiblePeople(result, personBuffer);
									} catch (Exception e) {
										/*
										 * Exception : Fail - Unknown
										 */
										debugLog("loadVisiblePeople failed: Unknown error: " + e.toString());
										failLoadVisiblePeople(result);
									} finally {
										if(personBuffer != null) {
											try {
												personBuffer.close();
											} catch (Exception e) {
											}
										}
									}
								}

								return;
							}

						};

						// Requests only the first page, since the page token is null; the
						// nextPageToken in the result is logged but never followed.
						Plus.PeopleApi.loadVisible(apiClient, 0, null).setResultCallback(loadPeopleResultCallback, timeout, timeUnit);

						requested = true;
					} catch(Exception e) {
						/*
						 * Exception : Fail - Unknown
						 */
						debugLog("loadVisiblePeople failed: Could not load visible people. " + personid);
					}
				}
			}
		}

		return requested;
	}

	/**
	 * Entries whose toJSON returns null are skipped, so "count" can be lower than the buffer size.
	 * For example, if 5 people are loaded and one fails, the result is {"count":4,"data":[4
	 * objects]}. Any exception sends the failure callback instead.
	 */
	private void succeedLoadVisiblePeople(People.LoadPeopleResult result, PersonBuffer personBuffer) {
		debugLog("succeedLoadVisiblePeople : " + ((personBuffer == null) ? "(null)" : personBuffer.getCount()));

		JSONObject json = new JSONObject();
		Person person = null;
		JSONObject person_json = null;

		try {
			int count = personBuffer.getCount();
			int actualCount = 0;

			JSONArray arr = new JSONArray();

			for(int i = 0; i < count; i ++) {
				person = personBuffer.get(i);
				person_json = toJSON(person);
				if(person_json != null) {
					arr.put(person_json);
					actualCount ++;
				}
			}

			json.put("count", actualCount);
			json.put("data", arr);
		} catch (Exception e) {
			failLoadVisiblePeople(result);
			return;
		}

		UnityCallback("_PluginCB_onLoadVisiblePeopleSucceeded", json.toString());

		return;
	}

	private void failLoadVisiblePeople(People.LoadPeopleResult result) {
		debugLog("failLoadVisiblePeople : " + result);

		UnityCallback("_PluginCB_onLoadVisiblePeopleFailed", (result != null) ? result.toString() : "");

		return;
	}

	/*
	 * GooglePlusAPI:ユーザイメージURL取得
	 */
	
	private static final String JSONFMT_USER_IMAGE_URL_NULL = "{\"id\":\"%s\",\"url\":\"\",\"error\":\"\"}";
	
	/**
	 * Returns whether the load was issued; the outcome always goes to _PluginCB_onGetUserImageURL,
	 * with the JSON "id" echoing the original userid and not the "me" substitute.
	 */
	public boolean getUserImageURL(final String userid) {
		boolean requested = false;

		debugLog("getUserProfileImageURL userid[" + userid + "]");

		final GoogleApiClient apiClient = mHelper.getApiClient();
		final long timeout = getGoogleApiTimeout();
		final TimeUnit timeUnit = getGoogleApiTimeoutUnit();
		String personid = userid;

		if(isEmpty(personid)) {
			// An empty or null userid loads the signed-in user, as in loadPerson.
			personid = "me";
		}

		if(!isEmpty(personid)) {
			try {
				ResultCallback<People.LoadPeopleResult> loadPeopleResultCallback = new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult result) {
						Status status = result.getStatus();

						if(status == null || !status.isSuccess()) {
							onGetUserImageURL(null,userid,status.toString());
						} else {
							PersonBuffer personBuffer = null;
							Person person = null;

							try {
								personBuffer = result.getPersonBuffer();

								if(personBuffer.getCount()>0){person = personBuffer.get(0);}
								if(person != null) {
									debugLog("getUserImageURL : " + person.toString() + " userid[" + userid + "]");
									onGetUserImageURL(person, userid, null);
								} else {
									/*
									 * No-Person : Success - no userdata
									 */
									debugLog("getUserImageURL userid[" + userid + "]: No person.");
									// A missing person is reported through the same callback with
									// an empty url.
									onGetUserImageURL(null, userid, "no person for: " + userid);
								}
							} catch (Exception e) {
								/*
								 * Person-Unknown-Error : Fail - Unknown
								 */
								debugLog("getUserImageURL failed: Unknown error: " + e.toString());
								onGetUserImageURL(null,userid,e.toString());
							} finally {
								if(personBuffer != null) {
									try {
										personBuffer.close();
									} catch (Exception e) {
									}
								}
							}
						}

						return;
					}

				};
				
				Plus.PeopleApi.load(apiClient, personid).setResultCallback(loadPeopleResultCallback,timeout, timeUnit);
				requested = true;
			} catch (Exception e) {
				/*
				 * Exception : Fail - Unknown
				 */
				debugLog("getUserImageURL failed: Could not load person. " + personid);
			}
		}

		return requested;
	}

	/**
	 * The url stays "" unless the person has an image with a url. The message argument is only
	 * logged, because "error" is always written as "".
	 */
	private void onGetUserImageURL(Person person, String userid, String message) {
		debugLog("onGetUserImageURL : " + ((person == null) ? "(null)" : person.toString()) + "   userid[" + userid + "] message[" + message + "]");

		String jsonStr = "";

		try {
			String url = "";

			if(person != null && person.hasImage()) {
				Person.Image image = person.getImage();

				if(image != null && image.hasUrl()) {
					url = toSS(image.getUrl());
				}
			}

			JSONObject json = new JSONObject();
			json.put("id", toSS(userid));
			json.put("url", url);
			json.put("error", "");

			jsonStr = json.toString();
		} catch (Exception e) {
			debugLog("onGetUserImageURL failed: " + e.getMessage(), e);
			// If building the JSON fails, a preformatted string is used instead, holding the id
			// and empty url and error.
			jsonStr = String.format(JSONFMT_USER_IMAGE_URL_NULL,toSS(userid));
		}

		UnityCallback("_PluginCB_onGetUserImageURL", jsonStr);

		return;
	}
	
	/*
	 * GooglePlusAPI:投稿
	 */
	
	public boolean interactivePost(String title, String message, String link, String attachUri, String attachMime, String actionLabel, String actionUri, String deepLinkId, String description, String thumbnailUri) {
		debugLog( String.format("interactivePost title[%s] message[%s] link[%s] attachURL[%s] attachMime[%s] call-to-action[%s] call-to-action-URI[%s] deep-link[%s] description[%s] thumbnailUri[%s]",
				title, message, link, attachUri, attachMime, actionLabel, actionUri, deepLinkId, description, thumbnailUri)
				);
		
		// Returns true once the share activity has been started; the user's outcome arrives later
		// in onActivityResult under REQUEST_SHARE.
		try {
			Intent intent = null;
			String mime = null;
			Uri uri = null;
			PlusShare.Builder share = new PlusShare.Builder(mActivity);
			boolean attached = false;
			
			if(!isEmpty(attachUri)) {
				try {
					uri = Uri.parse(attachUri);
					// Without an explicit MIME type, the type is resolved from the content
					// resolver for the attachment URI.
					mime = (isEmpty(attachMime)) ? mActivity.getContentResolver().getType(uri) : attachMime;
					share.addStream(uri);
					share.setType(mime);
					debugLog("interactivePost: attachment mime[" + mime + "] uri[" + uri + "]");
					attached = true;
				} catch (Exception e) {
					debugLog("interactivePost: unknown attachment.",e);
					attached = false;
				}
			}
			// If no attachment was given or attaching threw an exception, the post falls back to
			// plain text.
			if(!attached) {
				share.setType("text/plain");
			}
			
			share.setText(message);
			
			if(!isEmpty(actionLabel)) {
				// The call-to-action branch uses actionUri and deepLinkId directly. In both
				// branches a non-empty link sets the content URL.
				share.addCallToAction(actionLabel, Uri.parse(actionUri), deepLinkId);
				if(!isEmpty(link)) {
					share.setContentUrl(Uri.parse(link));
				}
				
				// empty values are passed as null
				String linkName = (isEmpty(title)) ? null : title;
				String linkDescription = (isEmpty(description)) ? null : description;
				Uri thumbnail = (isEmpty(thumbnailUri)) ? null : Uri.parse(thumbnailUri);
				share.setContentDeepLinkId(deepLinkId, linkName, linkDescription, thumbnail);
			} else {
				if(!isEmpty(link)) {
					share.setContentUrl(Uri.parse(link));
				}
			}
			
			intent = share.getIntent();
			// The result code depends on REQUEST_SHARE matching the case in onActivityResult,
			// which routes it to onInteractivePost.
			mActivity.startActivityForResult(intent,REQUEST_SHARE);
			
			return true;
		} catch (Throwable e) {
			debugLog("interactivePost failed: Unknown error: " + e.getMessage(),e);
			return false;
		}
	}
	
	private void onInteractivePost(int resultCode, Intent data) {
		debugLog("onInteractivePost : " + resultCode);
		
		// The one-argument check counts a cancelled dialog as success; only the codes 10001 to
		// 10005 report failure.
		if(isActivityResultSuccess(resultCode)) {
			UnityCallback("_PluginCB_onInteractivePostSucceeded","");
		} else {
			UnityCallback("_PluginCB_onInteractivePostFailed","");
		}
	}

}
