/*
 * Banner view that fetches an ad list as JSON on a worker thread and rotates through the ads on a
 * one-second timer. doGetAds parses the entries, sorts them by order and posts MSG_AD_RETURN. The
 * handler then drops zero-weight entries, queues image downloads for custom ads and schedules the
 * timer. Each tick may pick the next ad into currentAd and post MSG_AD_CHANGE, so doChangeAd swaps
 * the visible view on the UI thread. currentAd, indexAd and adList are shared between the timer
 * thread, the fetch thread and the handler; start() cancels any running timer before fetching
 * again.
 */
package com.belretro.kwfbike.admanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belretro.kstool.KHttpUtil;
import com.belretro.kstool.KImageUtil;
import com.belretro.kstool.KImageView;
import com.belretro.kstool.KLoadImageInfo;
import com.belretro.kstool.KLog;
import com.belretro.kstool.KMessageUtil;
import com.belretro.kstool.SafeList;
import com.belretro.kwfbike.R;
import com.belretro.kwfbike.application.WFBApplication;
import com.belretro.kwfbike.some.OrderComparator;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFBAdManager extends RelativeLayout {

	/**
	 * Values read from each entry's "type": custom ads show a downloaded image in adView, and any
	 * other type shows the platform view.
	 */
	public static final int				AD_TYPE_PLATFORM		= 0;
	public static final int				AD_TYPE_CUSTOM			= 1;

	/**
	 * Compared with an ad's action on click: dial puts data into the dialer as a number, url opens
	 * data as a link, and any other action does nothing.
	 */
	public static final String			AD_ACTION_DIAL			= "action_dial";
	public static final String			AD_ACTION_URL			= "action_url";
	public static final String			AD_ACTION_OTHER			= "action_other";
	/**
	 * Codes passed from the fetch thread and the timer to myHandler.
	 */
	private static final int			MSG_AD_RETURN			= 1;
	private static final int			MSG_AD_ERROR			= 2;
	private static final int			MSG_AD_CHANGE			= 3;

	private Thread						workThread				= null;
	private KImageView					adView					= null;
	/**
	 * Fetched ads in rotation order; indexAd is the position of the next ad to show and wraps
	 * modulo the list size.
	 */
	private SafeList<ADInfo>			adList					= new SafeList<ADInfo>();
	private Timer						timer					= null;
	private KImageUtil					imageUtil				= null;
	private int							indexAd					= 0;
	/**
	 * The ad on screen, or null before the first tick.
	 */
	private ADInfo						currentAd				= null;
	private TranslateAnimation			adAnimation				= null;
	private View						platformAd				= null;
	/**
	 * The action is read from currentAd at click time; with no current ad it opens a fixed web
	 * page.
	 */
	View.OnClickListener				onClickListener			= new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		adView.setOnClickListener(onClickListener);

																		if (currentAd == null) {
																			Uri uri = Uri.parse("http://www.app-studio.example/?p=216");
																			Intent it = new Intent(
																					Intent.ACTION_VIEW, uri);
																			getContext().startActivity(it);
																		} else if (currentAd.action
																				.equals(AD_ACTION_DIAL)) {
																			// The dial action only fills in the dialer and does
																			// not place the call.
																			Intent intent = new Intent(
																					Intent.ACTION_DIAL, Uri
																							.parse("tel:"
																									+ currentAd.data));
																			getContext()
																					.startActivity(intent);
																		} else if (currentAd.action
																				.equals(AD_ACTION_URL)) {
																			Uri uri = Uri
																					.parse(currentAd.data);
																			Intent it = new Intent(
																					Intent.ACTION_VIEW, uri);
																			getContext().startActivity(it);
																		}
																	}
																};

	// Ticks once a second; moves on to the next ad after the current one has been shown "weight" ticks
	TimerTask											task	= new TimerTask() {
																	@Override
																	public void run() {
																		// The first tick shows the ad at indexAd right away
																		// instead of counting.
																		if (currentAd == null) {
																			currentAd = adList.get(indexAd);
																			indexAd = (indexAd + 1) % adList.size();
																			KMessageUtil.sendMessage(myHandler,
																					MSG_AD_CHANGE);
																			return;
																		}
																		// Example: with weight 5, the ad appears at tick 0
																		// and is counted at ticks 1 to 5, then replaced at
																		// the fifth, so it stays about five seconds; its
																		// count resets for its next turn.
																		currentAd.showCount++;
																		if (currentAd.showCount >= currentAd.weight) {
																			currentAd.showCount = 0;
																			currentAd = adList.get(indexAd);
																			indexAd = (indexAd + 1) % adList.size();
																			KMessageUtil.sendMessage(myHandler,
																					MSG_AD_CHANGE);
																		}
																	}
																};

	private Handler										myHandler				= new Handler() {
																	@Override
																	public void handleMessage(Message msg) {
																		super.handleMessage(msg);
																		switch (msg.what) {
																			case MSG_AD_CHANGE:
																				// doChangeAd reads the currentAd that the timer
																				// thread set just before posting.
																				doChangeAd(currentAd);
																				break;
																			case MSG_AD_RETURN:
																				// Runs on the UI thread after a successful fetch.
																				if (adList.size() > 0) {
																					for (int i = 0; i < adList.size(); i++) {
																						// Entries with weight zero or less are removed in
																						// place; i-- keeps the loop from skipping the
																						// element that shifts into slot i.
																						if (adList.get(i).weight > 0) {
																							if (adList.get(i).type == AD_TYPE_CUSTOM) {
																								KLoadImageInfo info = new KLoadImageInfo();
																								// Custom-ad images are queued for download with
																								// caching on, ahead of their turn; the listener
																								// ignores completion.
																								info.setCache(true);
																								info.setUrl(adList
																										.get(i).url);
																								info.setListener(new KImageUtil.OnImageLoadListener() {
																									@Override
																									public void onLoadOver(
																											KLoadImageInfo info) {
																									}
																								});
																								imageUtil
																										.addTask(info);
																							}
																						} else {
																							adList.remove(i--);
																						}
																					}
																					// The timer starts only if some ad survived the
																					// filter, so the tick never indexes an empty list.
																					if (adList.size() > 0) {
																						timer = new Timer();
																						// A TimerTask runs on one timer only, so each start schedules a new one.
																						timer.schedule(new TimerTask() {
																							@Override
																							public void run() {
																								task.run();
																							}
																						}, 0, 1000);
																					}
																				}
																				break;
																		}
																	}
																};

	public WFBAdManager(Context context, AttributeSet attrs) {
		super(context, attrs);

		adView = new KImageView(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(layout);
		// The default banner shows until the first ad arrives, both in adView and as the layout
		// background.
		adView.setImageResourceWidthAjust(R.drawable.defaut_banner);
		addView(adView);

		// Images are cached in the application's ads cache directory, which setAdsCacheDir can
		// change later.
		imageUtil = new KImageUtil(((WFBApplication)context.getApplicationContext()).getAdsCacheDir());
		adView.setOnClickListener(onClickListener);
		
		setBackgroundResource(R.drawable.defaut_banner);
	}
	
	/**
	 * Same setup as the attribute constructor, for creating the view in code.
	 */
	public WFBAdManager(Context context) {
		super(context);

		adView = new KImageView(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(layout);
		adView.setImageResourceWidthAjust(R.drawable.defaut_banner);
		addView(adView);

		imageUtil = new KImageUtil(((WFBApplication)context.getApplicationContext()).getAdsCacheDir());
		adView.setOnClickListener(onClickListener);
		
		setBackgroundResource(R.drawable.defaut_banner);
	}

	
	/**
	 * The platform view is centred like adView and starts hidden; doChangeAd shows it for
	 * non-custom ads.
	 */
	public void setPlaformAd(View platformad,int weight){
		platformAd = platformad;
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		platformAd.setLayoutParams(layout);
		platformAd.setVisibility(View.INVISIBLE);
		addView(platformAd);
	}
	
	public void setAdsCacheDir(String d){
		imageUtil.setCacheDir(d);}
	
	public void start() {
		// Any running rotation is cancelled before the fetch replaces the list.
		stop();
		doGetAds();
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void doChangeAd(ADInfo ad) {
		// Exactly one of the two views is made visible and the other hidden.
		if(currentAd.type ==  AD_TYPE_CUSTOM){
			if(platformAd != null){
				platformAd.setVisibility(View.INVISIBLE);
			}
			adView.setVisibility(View.VISIBLE);
			adView.setImageBitmapWidthAjust(imageUtil.loadImage(ad.url));
			
			// The animation is built once from adView's position and height at the first change,
			// then reused for every later change, over 500 ms.
			if (adAnimation == null) {
				adAnimation = new TranslateAnimation(adView.getLeft(), adView.getLeft(), adView.getTop()
						- adView.getHeight(), 0f);
				adAnimation.setFillBefore(true);
				adAnimation.setDuration(500);
			}
			adView.startAnimation(adAnimation);
		}else{
			if(platformAd != null){
				platformAd.setVisibility(View.VISIBLE);
			}
			adView.setVisibility(View.INVISIBLE);
		}
	}

	public void doGetAds() {
		// A thread runs only once, so a new one fetches unless a fetch is still running.
		if (workThread == null || !workThread.isAlive()) {
			workThread = new Thread() {
				public void run() {
					// A null reply skips parsing and falls through to MSG_AD_ERROR.
					String ret = KHttpUtil.open().doGet("http://www.app-studio.example/wfbike/ads/info/ads.txt");
					JSONObject object = null;
					if (ret != null) {
						try {
							object = new JSONObject(ret);
							// A result of -1 logs the reply's "msg" and falls through to the error
							// message.
							if (object.getInt("result") != -1) {

								JSONArray array = object.getJSONArray("ads");
								// A new fetch replaces the list; start() has stopped the rotation.
								adList.clear();
								indexAd = 0;
								for (int i = 0; i < array.length(); i++) {
									// Every key is required: a missing one throws JSONException,
									// which ends the fetch with MSG_AD_ERROR, possibly after the
									// list was already cleared.
									JSONObject o = array.getJSONObject(i);
									ADInfo ad = new ADInfo();
									ad.type = o.getInt("type");
									ad.weight = o.getInt("weight");
									ad.info = o.getString("info");
									ad.action = o.getString("action");
									ad.url = o.getString("url");
									ad.data = o.getString("action_data");
									ad.order = o.getInt("order");

									adList.add(ad);
								}

								// Sorting the backing list directly makes the order field decide
								// the rotation order.
								Collections.sort(adList.getMyList(), new OrderComparator(true));

								KMessageUtil.sendMessage(myHandler, MSG_AD_RETURN);
								// Returning here skips the error message sent below.
								return;
							} else {
								KLog.log(WFBAdManager.class.getName(), object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					KMessageUtil.sendMessage(myHandler, MSG_AD_ERROR);
				};
			};
			workThread.start();
		}
	}

	public interface OnAdListener {
		public void onAdReturn(WFBAdManager manager);

		public void onAdError(WFBAdManager manager);

		public void onAdDestoy(WFBAdManager manager);
	}

	/**
	 * One parsed ad entry; showCount counts the ticks in its current turn, and order drives the
	 * sort.
	 */
	public class ADInfo {
		public int	type;
		public int	weight;
		public String	url;
		public String	action;
		public String	data;
		public String	info;
		public int showCount = 0;
		public int order = 0;
		public ADInfo() {
			super();
		}
	}
}
