/*
 * Builds one AppConnect per process on the first getInstance call; the AppConfig passed on later
 * calls is ignored. Construction initialises the ad SDK and registers the award receiver on the
 * config's context. Amount and spend requests are forwarded to OffersManager through listener
 * adapters. finalize undoes the registration and the SDK setup.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renvadex.ads.AdsManager;
import com.renvadex.ads.OffersManager;

/**
 * The publisher API. It hands on to com.renvadex.ads: AdsManager (set up from the manifest's
 * PGS_APP_ID and PGS_SECRET_KEY), OffersManager for the wall and the amount, and AdsService's
 * activity-award broadcast, which is passed to the ReceiveNotifier.
 */
public class AppConnect {
	private static AppConnect instance;

	private final AppConfig config;
	private final OffersManager offersManager;

	/**
	 * Each award broadcast is turned into one ReceiveNotifier call. Missing or malformed amount
	 * extras arrive as 0.
	 */
	private final BroadcastReceiver awardReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The notifier is read from the config at every broadcast, so one set on the same
			// AppConfig after construction still receives awards. With none set, awards are
			// dropped.
			if (config.receiveNotifier != null) {
				config.receiveNotifier.GetReceiveResponse(intent.getStringExtra("currency_name"),
						amount(intent.getStringExtra("receive_amount")), amount(intent.getStringExtra("total_amount")),
						intent.getStringExtra("server_orderid"));
			}
		}
	};

	private AppConnect(AppConfig config) {
		this.config = config;
		// AdsManager is initialised before OffersManager is created and before the receiver is
		// registered.
		AdsManager.getInstance(config.ctx).init();
		offersManager = new OffersManager(config.ctx);
		config.ctx.registerReceiver(awardReceiver, new IntentFilter("com.renvadex.ads.ActivityAdsApp"));
	}

	public static synchronized AppConnect getInstance(AppConfig config) {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) instance = new AppConnect(config);
		return instance;
	}

	/**
	 * "12.5" gives 12.5, while null or "abc" throw inside parseFloat and give 0.
	 */
	private static float amount(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public void ShowAdsOffers() {
		offersManager.showOffers();
	}

	/**
	 * The notifier must be non-null; the adapter calls it without checking when OffersManager
	 * answers.
	 */
	public void GetAmount(final GetAmountNotifier notifier) {
		offersManager.getAmount(new OffersManager.AmountListener() {
			public void onAmount(String currencyName, float amount) {
				notifier.GetAmountResponse(currencyName, amount);
			}

			public void onAmountFailed(String error) {
				notifier.GetAmountResponseFailed(error);
			}
		});
	}

	/**
	 * The int amount is handed to OffersManager unchanged. The listener's float amount is what the
	 * notifier receives.
	 */
	public void SpendAmount(int amount, final SpendNotifier notifier) {
		offersManager.spendAmount(amount, new OffersManager.SpendListener() {
			public void onSpend(String currencyName, float amount) {
				notifier.GetSpendResponse(currencyName, amount);
			}

			public void onSpendFailed(String error) {
				notifier.GetSpendResponseFailed(error);
			}
		});
	}

	@Override
	public void finalize() {
		// Only the current singleton tears down. Clearing it under the class lock lets the next
		// getInstance build a fresh one.
		synchronized (AppConnect.class) {
			if (instance != this) return;
			instance = null;
		}
		// The receiver must be unregistered from the same context it was registered on.
		config.ctx.unregisterReceiver(awardReceiver);
		AdsManager.getInstance(config.ctx).finalize();
	}
}
