/*
 * Base activity for the app's screens that combines layout setup, Play Billing for a one-time
 * "ad_free" in-app product, Google UMP consent, a server ad-config download, and helpers for
 * navigation and toasts. A typical ad flow runs connectBilling, then queryPurchases, then
 * handlePurchases; alternatively a connectivity broadcast triggers restorePurchases,
 * onPurchasesQueried and, when no purchase is found, loadAdsOrComplete with its consent callbacks.
 * The paths that finish the flow do so through completeAdFlowOnUi, which hands control to the
 * subclass listener's onComplete on the UI thread. All instances share the static openActivities
 * list and handler, BaseApplication.isActive, AdManager.adsEnabled, and the AppPref keys
 * REMOVE_ADS_KEY, EEA_USER and IS_PURCHASE_PENDING. onStart and onStop must stay paired, because
 * onStop unregisters the receiver and activity name that onStart registered.
 */
package com.sm.tvfiletansfer.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.module.model.AdDataResponse;
import com.common.module.model.AdsOfThisCategory;
import com.common.module.storage.AppPref;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.tvfiletansfer.application.BaseApplication;
import com.sm.tvfiletansfer.datalayers.retrofit.ApiInterface;
import com.sm.tvfiletansfer.datalayers.retrofit.RetrofitProvider;
import com.sm.tvfiletansfer.datalayers.serverad.OnAdLoaded;
import com.sm.tvfiletansfer.services.FileTransferService;

import interfaces.ActivityCallback;
import app.ads.AdManager;
import app.ads.AppDataFiles;
import app.ads.AppOpenManager;
import app.ads.AppUtils;
import logging.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the layout and the completion listener. Implementing both billing listeners
 * lets this activity receive purchase updates from its BillingClient and the results of
 * queryPurchases directly.
 */
public abstract class AdsBaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, PurchasesResponseListener {

    /**
     * Created lazily by connectBilling, queryAdFreeProduct or the connectivity receiver;
     * connectBilling replaces any existing client. queryPurchases and launchPurchaseFlow use it
     * directly, so one of those three must have run first.
     */
    private BillingClient billingClient;
    /**
     * Static and shared by every instance: one class name is added per onStart and one removed per
     * onStop. Two started instances of the same class give duplicate entries, and remove drops
     * only one of them.
     */
    public static ArrayList<String> openActivities = new ArrayList<>();

    /**
     * Shared by all instances so that a single pending activityCheckTask can be cancelled and
     * reposted from any activity.
     */
    public static Handler handler = new Handler();
    public static int pendingRequestCode = 1;

    // Updates the application flag once the list of started activities has settled.
    public Runnable activityCheckTask = new Runnable() {
        @Override
        public void run() {
            // An empty list means no AdsBaseActivity is between onStart and onStop, and that state
            // sets isActive true; any started activity sets it false. When A starts B, B's onStart
            // adds an entry and A's onStop removes one, each reposting this task, so only the
            // state one second after the last change is applied.
            if (openActivities.size() == 0) {
                BaseApplication.isActive = true;
            } else if (BaseApplication.isActive) {
                BaseApplication.isActive = false;
            }
        }
    };

    public AdsBaseActivity() {
    }

    /**
     * Returning null skips setContentView, so the subclass must set its own content.
     */
    protected abstract Integer getLayoutResId();

    /**
     * Its onComplete ends the ad/billing flow; a null listener makes completion a no-op.
     */
    protected abstract ActivityCallback getAdListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() == null) {
            return;
        }
        setContentView(getLayoutResId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        } else {
            completeAdFlowOnUi();
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Results of queryPurchases arrive here; handlePurchases ignores a null list.
        handlePurchases(list);
    }

    /**
     * Set by a caller to suppress the service check for exactly one onResume, then cleared.
     */
    public boolean skipNextResume;
    /**
     * Static, so whichever AdsBaseActivity resumes next consumes it and requests one app-open ad.
     */
    public static boolean adsRefreshPending;
    final int serviceRequestCode = 1210;
    final int permissionRequestCode = 1211;

    @Override
    protected void onResume() {
        super.onResume();
        if (!skipNextResume) {
            startServiceIfNotRunning(FileTransferService.class);
        } else {
            skipNextResume = false;
        }


        if (adsRefreshPending) {
            adsRefreshPending = false;

            if (AppOpenManager.getInstance(BaseApplication.getInstance()) != null) {
                // The third argument is true only when the user has not removed ads and
                // AdManager.adsEnabled is set.
                AppOpenManager.getInstance(BaseApplication.getInstance()).showAdIfAvailable(AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false), true, !AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false) && AdManager.adsEnabled);
            }

        }
    }


    /**
     * Acts only while ads are disabled but not marked removed. It then reconnects billing to look
     * for an owned ad_free purchase via restorePurchases. If the client is already ready, nothing
     * is queried here.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AppPref.getInstance(AdsBaseActivity.this).getValue("REMOVE_ADS_KEY", false) && !AdManager.adsEnabled) {

                if (billingClient == null)
                    billingClient = BillingClient.newBuilder(AdsBaseActivity.this)
                            .setListener(AdsBaseActivity.this)
                            .enablePendingPurchases()
                            .build();
                if (!billingClient.isReady())
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                restorePurchases();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {

                        }
                    });
            }
        }
    };


   String PERMISSIONS[] = new String[0];

    /**
     * Always builds a fresh client. After a successful setup, owned purchases are queried and
     * routed through onQueryPurchasesResponse.
     */
    public void connectBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    /**
     * Ensures a client exists. If it is connected, the method queries details for the INAPP
     * product "ad_free" and launches the purchase flow for the matching entry. Otherwise it
     * connects and calls itself again once setup returns OK. The purchase outcome arrives in
     * onPurchasesUpdated.
     */
    public void queryAdFreeProduct() {

        if (billingClient == null)
            billingClient = BillingClient.newBuilder(this)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

        // After the lazy creation above, the null check always passes, so readiness alone picks
        // the branch.
        if (billingClient != null && billingClient.isReady()) {
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ad_free").setProductType(BillingClient.ProductType.INAPP).build());

            paramsBuilder.setProductList(productList);

            billingClient.queryProductDetailsAsync(paramsBuilder.build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails skuDetails : list) {
                            if ("ad_free".equals(skuDetails.getProductId())) {
                                launchPurchaseFlow(skuDetails);
                            }
                        }
                    }

                }
            });


        } else {
            // Retries the query only on a successful setup; a failed setup ends the attempt.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryAdFreeProduct();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }


    /**
     * Cancelling before reposting collapses a burst of start/stop events into a single check one
     * second after the last of them.
     */
    private void unregisterActivity() {
        openActivities.remove(getClass().getName());
        handler.removeCallbacks(activityCheckTask);
        handler.postDelayed(activityCheckTask, 1000);

    }


    private void registerActivity() {
        openActivities.add(getClass().getName());
        handler.removeCallbacks(activityCheckTask);
        handler.postDelayed(activityCheckTask, 1000);

    }

    /**
     * Compares class names against the running services list; since Android O this list reports
     * only the caller's own services, which is all this comparison needs. Any exception is
     * swallowed, so a failure to start the service is silent.
     */
    private void startServiceIfNotRunning(Class<?> clz) {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (manager != null) {
                boolean isServiceRunning = false;
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (clz.getName().equals(service.service.getClassName())) {
                        isServiceRunning = true;
                        break;
                    }
                }

                if (!isServiceRunning) {
                    startService(new Intent(this, clz));
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Results go to onPurchasesQueried, not onQueryPurchasesResponse, so this path never
     * acknowledges a purchase. If the client is not ready, the flow is completed straight away.
     */
    private void restorePurchases() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this::onPurchasesQueried);
        } else completeAdFlowOnUi();
    }

    /**
     * Deletes the Firebase Messaging token only when ads are marked removed. Every caller sets
     * REMOVE_ADS_KEY true just before calling this.
     */
    private void clearPushToken(){
        if(AppPref.getInstance(this).getValue("REMOVE_ADS_KEY",false)){
            FirebaseMessaging.getInstance().deleteToken();
        }
    }
    /**
     * Only purchases containing "ad_free" count, and other products are ignored. An unacknowledged
     * PURCHASED entry is acknowledged first, and its flags are applied in onPurchaseAcknowledged.
     * An acknowledged one applies the flags now and completes the flow. UNSPECIFIED_STATE clears
     * both the removal and pending flags, while PENDING marks the purchase pending. A null or
     * empty list changes nothing and does not complete the flow.
     */
    private void handlePurchases(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                if (purchase.getProducts().contains("ad_free") &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    } else {
                        // Sets the same flags as onPurchaseAcknowledged except
                        // IS_PURCHASE_PENDING, which is left as it was.
                        AppPref.getInstance(this).setValue("EEA_USER", false);
                        AdManager.adsEnabled = false;
                        AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                        clearPushToken();
                        completeAdFlowOnUi();
                    }
                } else if (purchase.getProducts().contains("ad_free") &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", false);
                    AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
                } else if (purchase.getProducts().contains("ad_free") &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", true);
                }
            }
        }
    }

    /**
     * The raw List is cast element by element. The first PURCHASED ad_free entry disables ads,
     * completes the flow and returns without acknowledging the purchase or touching EEA_USER. If
     * no such entry exists, for example when the only ad_free purchase is PENDING, the consent
     * flow in loadAdsOrComplete runs instead.
     */
    private void onPurchasesQueried(BillingResult br, List purchases) {
        for (Purchase p : (List<Purchase>) purchases) {
            if (p.getProducts().contains("ad_free") &&
                    p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AdManager.adsEnabled = false;
                AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
                clearPushToken();
                completeAdFlowOnUi();
                return;
            }
        }
        loadAdsOrComplete();
    }


    /**
     * Per-instance field, so acknowledgement results route back to this activity's
     * onPurchaseAcknowledged.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = result -> onPurchaseAcknowledged(result);

    /**
     * Flags change only on OK. On any other code the preferences stay as they were and the
     * listener is not completed.
     */
    private void onPurchaseAcknowledged(BillingResult br) {
        if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPref.getInstance(this).setValue("EEA_USER", false);
            AdManager.adsEnabled = false;
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
            AppPref.getInstance(this).setValue("IS_PURCHASE_PENDING", false);
            clearPushToken();
            completeAdFlowOnUi();
        }
    }

    /**
     * Starts checkout for a single product; the result arrives in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(ProductDetails productDetails) {

        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();

        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();


        billingClient.launchBillingFlow(this, billingFlowParams);
    }


    /**
     * Does nothing when no network is available, and the callback is then never invoked. It
     * reports true only when the first data entry has a non-empty ad list, and in that case
     * replaces the stored app-data file with the whole response as JSON. Every other path,
     * including exceptions and network failures, reports false.
     */
    public void loadServerAds(OnAdLoaded onAdLoaded) {
        if (AppUtils.isNetworkAvailable(this)) {

            ApiInterface apiInterface = RetrofitProvider.createAdService(ApiInterface.class);
            Call<AdDataResponse> adDataResponseCall = apiInterface.getServerAdsUsingAppKey("YOUR_AD_SERVER_APP_KEY");
            adDataResponseCall.enqueue(new Callback<AdDataResponse>() {
                @Override
                public void onResponse(Call<AdDataResponse> call, Response<AdDataResponse> response) {
                    if (response.body() != null) {
                        try {
                            AdDataResponse adDataResponse = response.body();
                            if (adDataResponse != null && !adDataResponse.getIsError() && adDataResponse.getData() != null) {
                                // get(0) throws on an empty data list. Any exception in this block
                                // is caught below, which reports false.
                                List<AdsOfThisCategory> adsOfThisCategories = adDataResponse.getData().get(0).getAdsOfThisCategory();
                                // The flag is true whenever the changeStatus field is present,
                                // whatever its value.
                                if (adDataResponse.getChangeStatus() != null){
                                    AppPref.getInstance(AdsBaseActivity.this).setValue("isStatusChanged", true);
                                }else {
                                    AppPref.getInstance(AdsBaseActivity.this).setValue("isStatusChanged", false);
                                }
                                if (adsOfThisCategories.size() > 0) {
                                    // Deleting first means the file holds only the newest response
                                    // rather than an appended one.
                                    AppDataFiles.deleteAppDataFile(AdsBaseActivity.this);
                                    Gson gson = new GsonBuilder().create();
                                    String data = gson.toJson(adDataResponse);
                                    AppDataFiles.writeAppDataFile(AdsBaseActivity.this, data);
                                    if (onAdLoaded != null) {
                                        onAdLoaded.adLoad(true);
                                    }
                                }else {
                                    if (onAdLoaded != null) {
                                        onAdLoaded.adLoad(false);
                                    }
                                }
                            } else {
                                if (onAdLoaded != null) {
                                    onAdLoaded.adLoad(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onAdLoaded != null) {
                                onAdLoaded.adLoad(false);
                            }
                        }
                    } else {
                        if (onAdLoaded != null) {
                            onAdLoaded.adLoad(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdDataResponse> call, Throwable t) {
                    if (onAdLoaded != null) {
                        onAdLoaded.adLoad(false);
                    }
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null.
                    AnalyticsLogger.logEvent("error", "" + t.getMessage());

                }
            });
        }
    }



    private void completeAdFlow() {
        if (getAdListener() != null) {
            getAdListener().onComplete();
        }
    }

    /**
     * Only installs flagged IS_FROM_PLAY_STORE go through UMP, with the under-age tag set to
     * false. On success the form is shown if required; on failure, and for every other install,
     * the flow completes immediately.
     */
    public void loadAdsOrComplete() {
        if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(this, params,
                    () -> showConsentFormIfRequired(consentInformation),
                    error -> onConsentInfoFailed(error));
        } else {
            completeAdFlowOnUi();
        }
    }
    /**
     * Unlike loadAdsOrComplete, this loads and shows the form whatever the consent status. It also
     * leaves EEA_USER untouched after dismissal, while a load error still completes the flow.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this,
                form -> showConsentForm(form),
                error -> onConsentFormError(error));
    }
    private void showConsentForm(ConsentForm form) {
        form.show(this, error -> onConsentFormResult(error));
    }
    private void onConsentFormError(FormError error) {
        completeAdFlowOnUi();
    }
    private void onConsentFormResult(FormError error) {
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(this);
        // adsEnabled follows canRequestAds even when the form reported an error.
        AdManager.adsEnabled = info.canRequestAds();
        completeAdFlowOnUi();
    }

    private void showConsentFormIfRequired(ConsentInformation info) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                error -> onConsentFormDismissed(info, error));
    }

    private void onConsentFormDismissed(ConsentInformation info, FormError error) {
        // EEA_USER is true for any status other than NOT_REQUIRED, including UNKNOWN. A user
        // outside a consent region gets NOT_REQUIRED and therefore false.
        AppPref.getInstance(this).setValue("EEA_USER", info.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED);
        AdManager.adsEnabled = info.canRequestAds();
        completeAdFlowOnUi();
    }


    private void onConsentInfoFailed(FormError error) {
        completeAdFlowOnUi();
    }

    /**
     * Callers come from billing, consent and network callbacks. runOnUiThread runs the listener at
     * once when already on the UI thread and posts it otherwise.
     */
    void completeAdFlowOnUi() {
        runOnUiThread(() -> completeAdFlow());
    }


    public void onAdsInitialized() {
    }


    /**
     * A plain start: no shared element, animation, interstitial ad or finish.
     */
    public void launchActivity(Intent i) {
        startActivityWithTransition(i, null, "", false, false, false, 0, 0);
    }

    /**
     * A non-null fLink starts a shared-element scene transition using string as the transition
     * name. In that branch useTransition and showInterstitialAd are ignored and only finish
     * applies. Without a view, the activity starts, then the optional animation, interstitial ad
     * and finish follow in that order. Exceptions such as a missing target activity are printed
     * and swallowed.
     */
    public void startActivityWithTransition(Intent intent, View fLink, String string, boolean useTransition, boolean finish, boolean showInterstitialAd, int nextEnterAnimation, int nextExitAnimation) {
        try {
            if (fLink != null) {
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this, fLink, string).toBundle();
                startActivity(intent, bundle);
                if (finish) {
                    finish();
                }
            } else {
                startActivity(intent);
                if (useTransition) {
                    // Must follow startActivity so the animations apply to that transition.
                    overridePendingTransition(nextEnterAnimation, nextExitAnimation);
                }
                if (showInterstitialAd) {
                    AdManager.showInterstitialAd(this);
                }
                if (finish) {
                    finish();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs billingClient set. Results come back through onQueryPurchasesResponse to
     * handlePurchases.
     */
    void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                this
        );
    }



    /**
     * With showLog false nothing is shown; the flag gates display, not logging.
     */
    public void showToast(String msg,boolean showLog,int duration) {
        if (showLog) {
            Toast.makeText(this,msg, duration).show();
        }

    }
    public void showToastWithGravity(String msg,boolean showLog,int duration,int gravity) {
        if (showLog) {
            Toast toast = Toast.makeText(this,msg, duration);
            toast.setGravity(gravity,0,0);
            toast.show();
        }

    }
    /**
     * Long toasts are centred, while showShortToast keeps the default position.
     */
    public void showLongToast(String msg,boolean showLog) {
        showToastWithGravity(msg, showLog, Toast.LENGTH_LONG,Gravity.CENTER);
    }
    public void showShortToast(String msg,boolean showLog) {
        showToast(msg,showLog,Toast.LENGTH_SHORT);
    }
    public void showCenteredToast(String msg) {
        showToastWithGravity(msg,true,Toast.LENGTH_SHORT,Gravity.CENTER);
    }
    public void showCenteredShortToast(String msg,boolean showLog) {
        showToastWithGravity(msg,showLog,Toast.LENGTH_SHORT,Gravity.CENTER);

    }
    /**
     * Paired with onStop: unregisterReceiver throws IllegalArgumentException for a receiver that
     * is not registered, so each onStop relies on its matching onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerNetworkReceiver();
        registerActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
        unregisterActivity();
    }

    /**
     * Both the connectivity and the Wi-Fi state broadcasts trigger the purchase restore in
     * connectivityReceiver.
     */
    private void registerNetworkReceiver() {
        IntentFilter intf = new IntentFilter();
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intf.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, intf);
    }




}
