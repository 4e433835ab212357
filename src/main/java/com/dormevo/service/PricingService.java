package com.dormevo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.IBinder;
import android.util.Log;

import com.dormevo.api.Grant;

import java.util.HashMap;
import java.util.Map;

import unnamed.ac;
import unnamed.ad;
import unnamed.am;
import unnamed.ao;
import unnamed.ar;
import unnamed.bf;
import unnamed.bg;
import unnamed.bh;
import unnamed.bj;
import unnamed.ch;
import unnamed.ci;
import unnamed.cm;
import unnamed.cq;
import unnamed.cw;
import unnamed.cx;
import unnamed.dc;
import unnamed.dd;
import unnamed.de;
import unnamed.ee;

public class PricingService extends Service
{
	/**
	 * Creates Intent specifically for interacting with this Service.
	 *  
	 * @param context context to use
	 * @param handlerId id of the handler that should receive the Intent
	 * @return Intent used to interact with this Service
	 */
	public static Intent intentFor(Context context, int handlerId) {
		Intent intent = new Intent(context, PricingService.class);
		// This key must match the one read in onStartCommand.
		intent.putExtra("intentHandlerId", handlerId);
		return intent;
	}

	public static int HANDLER_ID_1 = 1;
	public static int HANDLER_ID_2 = 2;
    public static int HANDLER_ID_3 = 3;
    public static int HANDLER_ID_4 = 4;
	public static int HANDLER_ID_5 = 5;
	public static int HANDLER_ID_6 = 6;

	private ao appComponent;		
	private Map<Integer, am> handlers;
    private ac dispatcher;

    @Override
	public void onCreate()
	{
		super.onCreate();
		appComponent = ao.a(this);
        // The map must exist before the first registerHandler call below.
        handlers = new HashMap<>();
        SQLiteOpenHelper ormliteHelper = appComponent.d;
        dispatcher = appComponent.b;
        ar metaStore = appComponent.f;
        Grant fallbackGrant = appComponent.c().getFallbackGrant();
		long startTime = ao.d();
		// One cache instance is shared by the purchase and pricing handlers.
		bg pricingCache = new bg(ormliteHelper);
		bj purchaseEventHandler = new bj(metaStore, dispatcher, pricingCache, fallbackGrant, startTime);
        registerHandler(HANDLER_ID_1, purchaseEventHandler);
        bf pricingEventHandler = new bf(dispatcher, pricingCache);
        registerHandler(HANDLER_ID_5, pricingEventHandler);
        dispatcher.a(new bh(purchaseEventHandler));
        // Registers the same object held in dispatcher, under id 3.
        registerHandler(HANDLER_ID_3, appComponent.b);
		ad promotionManager = ao.b(this);
		String packageName = getPackageName();
		ci databaseConfiguration = appComponent.c;
		ee serverKey = ao.a().g;
		dc applicationMetaStore = new dc(ormliteHelper);
		cq promotionManagerMetaStore = new cq(ormliteHelper);
		// The same processor instance is passed to dd, cm, ch and cx below.
		de promotionManagerEventProcessor = new de(cw.a, promotionManagerMetaStore, applicationMetaStore, serverKey, dispatcher);
		dispatcher.a(new dd(promotionManagerEventProcessor));
		dispatcher.a(new cm(promotionManagerEventProcessor));
		ch promotionManagerEventHandler = new ch(dispatcher, applicationMetaStore, databaseConfiguration, promotionManager, promotionManagerEventProcessor, packageName);
		registerHandler(HANDLER_ID_6, promotionManagerEventHandler);
		cx grantControllerEventHandler = new cx(cw.a, promotionManagerEventProcessor, promotionManagerMetaStore, promotionManager, packageName, dispatcher);
		registerHandler(HANDLER_ID_4, grantControllerEventHandler);
		ao.e();
	}



	/**
	 * Registers an intent handler.
	 * 
	 * @param handlerId id of the handler
	 * @param handler to be registered
	 */
	private void registerHandler(int handlerId, am handler) {
		// A second registration under the same id replaces the first.
		handlers.put(handlerId, handler);
	}
	
	/**
	 * Called by the system each time the service is started.  Do not call this method directly.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY, the system may restart the service after killing it and call this
		// method with a null intent.
		if (intent != null) {
			// -1 marks a missing extra, so no handler may use -1 as its id.
			int handlerId = intent.getIntExtra("intentHandlerId", -1);
			if (handlerId == -1) {
				Log.w(ao.a, "Intent missing intentHandlerId");
			} else {
				am handler = handlers.get(handlerId);
				if (handler != null) {
					handler.a(intent);
				} else {
					Log.w(ao.a, "IntentHandler not found intentHandlerId=" + handlerId);
				}
			}
		}
		
		// Returned even when the intent was null or had no handler, so the system recreates the
		// service if it is killed.
		return START_STICKY;
	}

	/**
	 * Binding is not supported.
	 *
	 * @param intent the Intent that was used to bind to this service
	 * @return always null
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called by the system to notify a Service that it is no longer used and is being
	 * removed.
	 */
	@Override
	public void onDestroy() {
		ao.f();
		super.onDestroy();
	}

}
