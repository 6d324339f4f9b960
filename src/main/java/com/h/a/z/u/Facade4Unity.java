/*
 * Routes Unity calls to the right service layer. Ad, billing, game-service, tracking, scheduling
 * and notification calls go to Facade; leaderboard, mail, sales and feedback requests go to
 * IvyCloud; dialogs, toasts and config reads go to CommonUtil or PluginConfig. Int codes from
 * Unity are converted to IAd or IMyCloud enums with valueOf before forwarding. OnCreate, ShowAd
 * and SetRank post a Runnable to an activity's UI thread instead of calling straight through. The
 * IvyCloud requests return void and each hands over a newly created callback object, while the two
 * ad listeners are the only state this class keeps.
 */
package com.h.a.z.u;

import android.app.Activity;

import com.h.a.z.u.ad.IAd;
import com.h.a.z.u.ad.IAdListener;
import com.h.a.z.u.df.PluginConfig;
import com.h.a.z.u.free.IFreeResultListener;
import com.h.a.z.u.u.CommonUtil;

/**
 * Static entry points called from Unity. Most forward their arguments unchanged to
 * Facade.Instance() or IvyCloud.Instance(). The private constructor blocks instantiation.
 */
public class Facade4Unity
{

	/**
	 * Built once in the static block. Every banner call shares bannerListener and every
	 * interstitial call shares interstitialListener.
	 */
	private static final IAdListener bannerListener;
	private static final IAdListener interstitialListener;

	/**
	 * Runs once when the class is initialised, before any static method body here executes, so the
	 * ad calls never pass a null listener.
	 */
	static
	{
		bannerListener = new BannerAdListener();
		interstitialListener = new InterstitialAdListener();
	}

	private Facade4Unity()
	{

	}

	public static boolean GetAdEnabled()
	{
		return Facade.Instance().getAdEnabled();
	}

	public static boolean HasFreeCoin()
	{
		return Facade.Instance().hasFreeCoin();
	}

	public static void SetAdEnabled(boolean adEnabled)
	{
		Facade.Instance().setAdEnabled(adEnabled);
	}

	/**
	 * The slot is forwarded as given, with no range check here, and this method returns nothing,
	 * so any loaded data must arrive through Facade by other means.
	 */
	public static void LoadFromCloud(int slot)
	{
		Facade.Instance().loadFromCloud(slot);
	}

	/**
	 * The slot and data string are passed on unchanged, with no null or length check here.
	 */
	public static void SaveToCloud(int slot, String data)
	{
		Facade.Instance().saveToCloud(slot, data);
	}

	public static void Login()
	{
		Facade.Instance().login();
	}

	/**
	 * unity生命周期处理方法
	 */
	public static void OnCreate(final Activity activity)
	{
		// Runs OnCreateRunnable on the activity's UI thread. From another thread this returns before
		// the task has run.
		activity.runOnUiThread(new OnCreateRunnable(activity));

	}

	/**
	 * unity 生命周期处理函数
	 */
	public static void OnDestroy()
	{
		// Unlike OnCreate, the lifecycle forwarders OnDestroy, OnPause, OnStart and OnStop take no
		// activity and call Facade directly on the calling thread.
		Facade.Instance().onDestroy();
	}

	/**
	 * unity 生命周期处理函数
	 */
	public static void OnPause()
	{
		Facade.Instance().onPause();
	}

	public static boolean OnQuit()
	{
		// A new QuitListener is created on each call. The result is whatever Facade.onQuit
		// returns.
		return Facade.Instance().onQuit(new QuitListener());
	}

	/**
	 * unity 生命周期处理函数
	 */
	public static void OnResume()
	{
		// Resumes against Facade.getCurActivity() rather than a passed activity, with a new
		// free-result listener on each call.
		Facade.Instance().onResume(Facade.getCurActivity(), createFreeResultListener());
	}

	/**
	 * unity 生命周期处理函数
	 */
	public static void OnStart()
	{
		Facade.Instance().onStart();
	}

	/**
	 * unity 生命周期处理函数
	 */
	public static void OnStop()
	{
		Facade.Instance().onStop();
	}

	/**
	 * Passes only the sku. The overload further down also forwards a gold amount and a receipt id.
	 */
	public static void DoBilling(int sku)
	{
		Facade.Instance().doBilling(sku);
	}

	/**
	 * The answer is computed by Facade for the given sku, and no record of purchases is kept in
	 * this class.
	 */
	public static boolean IsBillingPurchased(int sku)
	{
		return Facade.Instance().isBillingPurchased(sku);
	}

	public static boolean IsBillingSupported()
	{
		return Facade.Instance().isBillingSupported();
	}

	public static String GetMoreUrl()
	{
		return Facade.Instance().getMoreUrl();
	}

	public static String GetUniqueIdentifier()
	{
		return Facade.Instance().getUniqueIdentifier();
	}

	public static void GotoGooglePlay()
	{
		Facade.Instance().gotoGooglePlay();
	}

	public static int GetAppId()
	{
		return Facade.Instance().getAppId();
	}

	public static int GetPaymentType()
	{
		return Facade.Instance().getPaymentType();
	}

	/**
	 * Overloads differ only by the type of the default value, which also sets the return type.
	 */
	public static int GetProperty(String property, int defaultValue)
	{
		return Facade.Instance().getProperty(property, defaultValue);
	}
	 public static String GetProperty(String property, String defaultValue)
	   {
	     return Facade.Instance().getProperty(property, defaultValue);
	   }

	/**
	 * The keyed form forwards the key, while the overload below calls Facade's own no-argument
	 * getXData.
	 */
	public static String GetXData(String key)
	{
		return Facade.Instance().getXData(key);
	}

	public static String GetXData()
	{
		return Facade.Instance().getXData();
	}

	public static String PaymentJson()
	{
		return Facade.Instance().paymentJson();
	}

	public static void Rate()
	{
		Facade.Instance().rate();
	}

	/**
	 * Joins the elements with "|" and returns "0" for a null or empty array. For example, {1, "a",
	 * null} gives "1|a|null".
	 */
	static String joinArgs(Object[] args)
	{
		// Default result when args is null or has no elements.
		String str = "0";
		if ((args != null) && (args.length >= 1))
		{
			// String.valueOf turns a null first element into "null" rather than throwing, and
			// later elements get the same text through string concatenation.
			str = String.valueOf(args[0]);
			// Each later element is prefixed by a bar, so n elements give n-1 bars; for example
			// {1, 2} first builds "1" and then "1|2".
			for (int i = 1; i < args.length; i++)
				str = str + "|" + args[i];
		}
		return str;
	}

	/**
	 * The id is passed unchanged, and both its meaning and the boolean result are defined by
	 * Facade.
	 */
	public static boolean cancelSchedule(String id)
	{
		return Facade.Instance().cancelSchedule(id);
	}

	public static void clearAllSchedule()
	{
		Facade.Instance().clearAllSchedule();
	}

	/**
	 * Lower-case alias that behaves exactly like OnCreate.
	 */
	public static void onCreate(Activity activity)
	{
		OnCreate(activity);
	}

	/**
	 * All four arguments are passed unchanged. This differs from scheduleDelay only in which
	 * Facade method receives the second argument.
	 */
	public static void scheduleAt(String id, long time, long interval, Facade.IScheduleCallback callback)
	{
		Facade.Instance().scheduleAt(id, time, interval, callback);
	}

	public static void scheduleDelay(String id, long delay, long interval, Facade.IScheduleCallback callback)
	{
		Facade.Instance().scheduleDelay(id, delay, interval, callback);
	}

	/**
	 * One-shot form of scheduleDelay that passes an interval of 0.
	 */
	public static void scheduleDelay(String id, long delay, Facade.IScheduleCallback callback)
	{
		Facade.Instance().scheduleDelay(id, delay, 0L, callback);
	}

	/**
	 * All seven arguments, including the tab, reach Facade unchanged.
	 */
	public static void scheduleNotifAt(String id, long time, long interval, String title, String text, String ticker,
			String tab)
	{
		Facade.Instance().scheduleNotifAt(id, time, interval, title, text, ticker, tab);

	}

	/**
	 * The three scheduleNotifDelay overloads map one to one onto Facade overloads with the same
	 * argument lists, and none of them fills in defaults here.
	 */
	public static void scheduleNotifDelay(String id, long delay, long interval, String title, String text,
			String ticker)
	{
		Facade.Instance().scheduleNotifDelay(id, delay, interval, title, text, ticker);
	}

	public static void scheduleNotifDelay(String id, long delay, long interval, String title, String text,
			String ticker, String tab)
	{
		Facade.Instance().scheduleNotifDelay(id, delay, interval, title, text, ticker, tab);
	}

	public static void scheduleNotifDelay(String id, long delay, String title, String text, String ticker)
	{
		Facade.Instance().scheduleNotifDelay(id, delay, title, text, ticker);
	}

	public static void ShowBanner(int pos)
	{
		// pos must be an int that IAd.AD_POS.valueOf accepts. The same applies to
		// ShowInterstitial, and to HideAd with AD_MODE.
		Facade.Instance().showBanner(IAd.AD_POS.valueOf(pos), bannerListener);
	}

	/**
	 * The size enum is passed as given; only pos is converted, and the shared bannerListener is
	 * reused.
	 */
	public static void ShowBanner(IAd.BANNER_SIZE size, int pos)
	{
		Facade.Instance().showBanner(size, IAd.AD_POS.valueOf(pos), bannerListener);
	}

	public static void CloseBanner()
	{
		Facade.Instance().closeBanner();
	}

	public static void ShowInterstitial(int pos)
	{
		Facade.Instance().showInterstitial(IAd.AD_POS.valueOf(pos), interstitialListener);
	}

	public static void HideAd(int adMode)
	{
		Facade.Instance().hideAd(IAd.AD_MODE.valueOf(adMode));
	}

	public static void SendTJEvent(String event)
	{
	}

	public static void ShowAd(int adType, int adPos)
	{
		// Posts to the current activity's UI thread, so Facade.getCurActivity() must be non-null
		// when this is called.
		Facade.getCurActivity().runOnUiThread(new ShowAdRunnable(adType, adPos));

	}

	public static void Boost()
	{
		Facade.Instance().boost();
	}

	public static void ShowFreeCoin()
	{
		Facade.Instance().showFreeCoin();
	}

	/**
	 * This overload forwards an explicit title and content. The one-argument overload below passes
	 * only the chooser flag and leaves the text to Facade.
	 */
	public static void Share(String title, String content, boolean useChooser)
	{
		Facade.Instance().share(title, content, useChooser);
	}

	public static void Share(boolean useChooser)
	{
		Facade.Instance().share(useChooser);
	}

	public static void ShowMoreGame(boolean houseAd)
	{
		Facade.Instance().showMoreGame(houseAd);
	}

	public static boolean IsHasMoreGame()
	{
		return Facade.Instance().isHasMoreGame();
	}

	public static boolean IsMusicOn()
	{
		return Facade.Instance().isMusicOn();
	}

	/**
	 * numSteps is passed as given, with no check here for zero or negative counts.
	 */
	public static void IncrementAchievement(String achievementId, int numSteps)
	{
		Facade.Instance().incrementAchievement(achievementId, numSteps);
	}

	public static void RevealAchievement(String achievementId)
	{
		Facade.Instance().revealAchievement(achievementId);
	}

	public static void ShowAchievements()
	{
		Facade.Instance().showAchievements();
	}

	public static void ShowLeaderBoards(String leaderboardId)
	{
		Facade.Instance().showLeaderBoards(leaderboardId);
	}

	public static void ShowAllLeaderBoards()
	{
		Facade.Instance().showAllLeaderBoards();
	}

	/**
	 * Goes to Facade with no callback, whereas SubmitIvyScore sends scores to IvyCloud together
	 * with a SubmitScoreCallback.
	 */
	public static void SubmitScore(String leaderboardId, long score)
	{
		Facade.Instance().submitScore(leaderboardId, score);
	}

	public static void UnlockAchievement(String achievementId)
	{
		Facade.Instance().unlockAchievement(achievementId);
	}

	/**
	 * value is a boxed Long, so a null value reaches Facade as null. The second overload adds a
	 * label.
	 */
	public static void TrackEvent(String category, String action, Long value)
	{
		Facade.Instance().trackEvent(category, action, value);
	}

	public static void TrackEvent(String category, String action, String label, Long value)
	{
		Facade.Instance().trackEvent(category, action, label, value);
	}

	public static void TrackException(String description, boolean fatal)
	{
		Facade.Instance().trackException(description, fatal);
	}

	public static void TrackSocial(String network, String action, String target)
	{
		Facade.Instance().trackSocial(network, action, target);
	}

	public static void TrackTiming(String category, long intervalInMilliseconds, String name, String label)
	{
		Facade.Instance().trackTiming(category, intervalInMilliseconds, name, label);
	}

	public static void TrackView(String appScreen)
	{
		Facade.Instance().trackView(appScreen);
	}

	/**
	 * This method returns nothing; results can only come back through the new
	 * LoadAchievementsCallback.
	 */
	public static void LoadAchievements()
	{
		Facade.Instance().loadAchievements(new LoadAchievementsCallback());
	}

	public static void SignIn()
	{
		Facade.Instance().signIn();
	}

	public static void SignOut()
	{
		Facade.Instance().signOut();
	}

	public static boolean HasAuthorised()
	{
		return Facade.Instance().hasAuthorised();
	}

	public static void SetOnIvySalesClick(Facade.ICallbackListener callback)
	{
		// Registers the callback with IvyCloud, not with Facade.
		IvyCloud.Instance().setOnSalesClick(callback);
	}

	public static String GetIvyUID()
	{
		return IvyCloud.Instance().getUID();
	}

	/**
	 * Goes to CommonUtil rather than Facade, with the three button titles and the cancelable flag
	 * passed as given.
	 */
	public static void ShowAlertDialog(String title, String content, String yesTitle, String noTitle,
			String cancelTitle, boolean cancelable)
	{
		CommonUtil.ShowAlertDialog(title, content, yesTitle, noTitle, cancelTitle, cancelable);
	}

	/**
	 * Also handled by CommonUtil. isLongTime is passed on unchanged.
	 */
	public static void Toast(String text, boolean isLongTime)
	{
		CommonUtil.Toast(text, isLongTime);
	}

	/**
	 * The Ivy requests from here on each build a fresh callback object per call, so a second
	 * request never shares the first one's callback.
	 */
	public static void SignInIvyCloud(String name)
	{
		IvyCloud.Instance().signInCloud(name, new SignInCallback());
	}

	public static void ShowIvyAllLeaderBoards()
	{
		IvyCloud.Instance().showAllLeaderBoards();
	}

	public static void SubmitIvyName(String name)
	{
		IvyCloud.Instance().submitName(name, new SubmitNameCallback());
	}

	public static void RequestIvySales(int pageIndex, int langCode, boolean refresh)
	{
		// langCode is converted with IMyCloud.LANG_CODE.valueOf. Each request gets a new
		// SalesCallback.
		IvyCloud.Instance().requestSales(pageIndex, IMyCloud.LANG_CODE.valueOf(langCode), refresh,
				new SalesCallback());
	}

	public static void RequestIvySales(int pageIndex, boolean refresh)
	{
		// Uses the code from Facade.getLangCode(), maps it through LANG_CODE.parse, and passes its
		// int code on to the overload above.
		RequestIvySales(pageIndex, IMyCloud.LANG_CODE.parse(Facade.getLangCode()).getCode(), refresh);
	}

	public static void RequestIvyExtra(int extraId)
	{
		IvyCloud.Instance().requestExtra(extraId, new ExtraCallback());
	}

	/**
	 * contactType is mapped with CONTACT_TYPE.valueOf, so it must be a value that method accepts.
	 */
	public static void FeedbackIvyCloud(int contactType, String title, String content)
	{
		IvyCloud.Instance().feedbackCloud(IMyCloud.CONTACT_TYPE.valueOf(contactType), title, content,
				new FeedbackCallback());

	}

	public static void RequestIvyHasNewMail()
	{
		IvyCloud.Instance().requestHasNewMail(new HasNewMailCallback());
	}

	public static void VerifyIvyMail(int mailID)
	{
		IvyCloud.Instance().verifyMail(mailID, new VerifyMailCallback());
	}

	public static void RequestIvyMSecTime()
	{
		IvyCloud.Instance().requestMSecTime(new MSecTimeCallback());
	}

	public static void RequestIvyName()
	{
		IvyCloud.Instance().requestName(new NameCallback());
	}

	public static void RequestIvyNotice()
	{
		IvyCloud.Instance().requestNotice(new NoticeCallback());
	}

	/**
	 * Page index and page count go through as given, with no bounds checked here.
	 */
	public static void RequestIvyAllLeaderBoardsData(int pageIndex, int pageCount)
	{
		IvyCloud.Instance().requestAllLeaderBoardsData(pageIndex, pageCount, new AllLeaderBoardsDataCallback());
	}

	public static void RequestIvyAllLeaderBoardsTitles(String langCode)
	{
		IvyCloud.Instance().requestAllLeaderBoardsTitles(langCode, new LeaderBoardTitlesCallback());
	}

	public static void ShowIvyLeaderBoards(String lbId)
	{
		IvyCloud.Instance().showLeaderBoards(lbId);
	}

	public static void RequestIvyLeaderBoardsData(String lbId, int pageIndex, int pageCount)
	{
		IvyCloud.Instance().requestLeaderBoardsData(lbId, pageIndex, pageCount, new LeaderBoardsDataCallback());
	}

	public static void RequestIvyLeaderBoardsCount(String lbId)
	{
		IvyCloud.Instance().requestLeaderBoardsCount(lbId, new LeaderBoardsCountCallback());
	}

	public static void RequestIvyLeaderBoardsTitle(String lbId, String langCode)
	{
		IvyCloud.Instance().requestLeaderBoardsTitle(lbId, langCode, new LeaderBoardTitleCallback());
	}

	public static void VerifyIvyCode(String code)
	{
		IvyCloud.Instance().verifyCode(code, new VerifyCodeCallback());
	}

	/**
	 * Like ShowAd, this posts to the UI thread of Facade.getCurActivity(), which must be non-null.
	 * When called from another thread it may return before SetRankRunnable runs.
	 */
	public static void SetRank(String tag, String name, int value)
	{
		Facade.getCurActivity().runOnUiThread(new SetRankRunnable(tag, name, value));
	}

	public static void SubmitIvyScore(String lbId, long score)
	{
		// Submits with an empty custom string when the caller gives none.
		SubmitIvyScore(lbId, score, "");
	}

	/**
	 * Takes the same extra id as RequestIvyExtra(int) but adds a language code, and uses an
	 * ExtraKeyCallback instead of an ExtraCallback.
	 */
	public static void RequestIvyExtra(int extraId, String langCode)
	{
		IvyCloud.Instance().requestExtra(extraId, langCode, new ExtraKeyCallback());
	}

	public static void SubmitIvyScore(String lbId, long score, String customString)
	{
		IvyCloud.Instance().submitScore(lbId, score, customString, new SubmitScoreCallback());
	}

	public static void ShowInWebView(String url)
	{
		Facade.Instance().showInWebView(url);
	}

	public static String GetCountryCode()
	{
		// The country comes from Facade.context(), not from the current activity.
		return Facade.getCountryCode(Facade.context());
	}

	/**
	 * RequestIvySales(int, boolean) parses this same code through LANG_CODE.parse.
	 */
	public static String GetLangCode()
	{
		return Facade.getLangCode();
	}

	public static void DoBilling(int sku, int gold, String receiptId)
	{
		// Unlike DoBilling(int), this overload also passes the gold amount and receipt id.
		Facade.Instance().doBilling(sku, gold, receiptId);

	}

	/**
	 * Reads the configuration from PluginConfig directly, bypassing Facade.
	 */
	public static String GetConfData()
	{
		return PluginConfig.getConfData();
	}

	/**
	 * Mail pages are requested with a new MailCallback, while RequestIvyHasNewMail and
	 * VerifyIvyMail use their own callback types.
	 */
	public static void RequestIvyMail(int pageIndex, int pageCount)
	{
		IvyCloud.Instance().requestMail(pageIndex, pageCount, new MailCallback());

	}

	private static IFreeResultListener createFreeResultListener()
	{
		// A new listener is created on every call, so nothing is shared between resumes.
		return new FreeCoinSuccessListener();
	}
}
