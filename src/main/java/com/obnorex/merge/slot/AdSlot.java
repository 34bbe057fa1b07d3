/*
 * Holds one configured ad placement (network name, ids, ad type, priority) and forwards operations
 * to a network adapter chosen by name. initAgent must run first: it creates the adapter by
 * reflection from agentName and calls the adapter's init with the slot's ids. While agent is null,
 * most other methods skip the adapter call or return false, though hasCache still reports true for
 * Splash. Each show method acts only when adType matches its kind, builds a JSON from the slot's
 * ids and the caller's position, and hands it to the adapter. For banners the slot owns a wrapper
 * layout pinned to the bottom of the caller's parent, which the adapter fills and destroyBanner
 * removes.
 */
package com.obnorex.merge.slot;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.mesdk.R;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSlot {

    /**
     * Public fields that the caller fills before initAgent; adType must be Banner, Splash, Msg,
     * Interstitial or RVideo for any show or hasCache branch to act.
     */
    public String agentName, appId, appKey, codeId, adType, adSid;
    /**
     * Within this class only toString reads it.
     */
    public int priority;

    /**
     * 聚合平台
     */
    public CacheAdUtil agent;

    /**
     * agentName is matched case-sensitively against fixed names. An unknown name, or a class that
     * fails to load or instantiate, leaves agent unchanged (null on the first call), and then init
     * is skipped. Example: agentName "UnityAds" loads CacheUnityUtil, and its init starts the
     * Unity SDK on the first call.
     */
    public final void initAgent() {

        if ("GDT".equals(agentName)) {
            try {
                // Loaded by name, so if an adapter class is absent a ClassNotFoundException is
                // thrown here and caught below.
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.gdt.CacheGDTUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CSJ".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.csj.CacheCSJUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CSJV".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.csj.CacheCSJVUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CSJNative".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.csj.CacheCSJNativeUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("CSJMessage".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.csj.CacheCSJMsgUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("AdMob".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.admob.CacheAdmobUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("IronSource".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.ironsource.CacheIronSourceUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("Facebook".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.facebook.CacheFacebookUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("UnityAds".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.unity.CacheUnityUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        else if ("vivo".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.vivo.CacheVivoUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("vivoNative".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.vivo.CacheVivoNativeUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("oppo".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.oppo.CacheOppoUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("oppoNative".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.oppo.CacheOppoNativeUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("oppoV".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.oppo.CacheOppoVUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("xiaomi".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.xiaomi.CacheXiaomiUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("xiaomiNative".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.xiaomi.CacheXiaomiNativeUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("xiaomiMessage".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.xiaomi.CacheXiaomiMessageUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ("4399".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.m4399.Cache4399Util").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ("4399Native".equals(agentName)) {
            try {
                agent = (CacheAdUtil) Class.forName("com.obnorex.merge.agent.m4399.Cache4399NativeUtil").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // appKey is sent only here; the show methods send appId, codeId, positionName and adSid
        // instead.
        if (agent != null) {
            try {
                JSONObject adJson = new JSONObject();
                adJson.put("appId", appId);
                adJson.put("appKey", appKey);
                adJson.put("adSid", adSid);
                adJson.put("codeId", codeId);
                agent.init(adJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parent the current wrapper is attached to; it is compared by identity to decide whether
     * the wrapper can be reused.
     */
    ViewGroup bannerParent;
    FrameLayout wrapLayout;

    //显示banner
    public final void showBanner(ViewGroup parent, String position) {

        // A null parent, a non-banner slot or a missing agent makes the call do nothing.
        if (parent != null && "Banner".equals(adType) && agent != null) {

            // With the same parent and a live wrapper, the wrapper is emptied and refilled in
            // place, so the old banner view is gone before the adapter adds a new one.
            if (wrapLayout != null && bannerParent == parent) {
                bannerParent = parent;
                wrapLayout.removeAllViews();

                LogInfo.info("mWrapBannerLayout:" + wrapLayout);
                try {
                    JSONObject adJson = new JSONObject();
                    adJson.put("appId", appId);
                    adJson.put("codeId", codeId);
                    adJson.put("positionName", position);
                    adJson.put("adSid", adSid);
                    agent.showBanner(adJson, bannerParent, wrapLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A different parent, or no wrapper yet: the old wrapper leaves its parent, and a
                // fresh wrapper is inflated from ad_banner_wrap and attached to the new parent.
                if (wrapLayout != null) {
                    // bannerParent still holds the previous parent here, because it is reassigned
                    // only on the next line.
                    bannerParent.removeView(wrapLayout);
                }
                bannerParent = parent;
                // Inflated with a null root, so the root's layout params from the file are not
                // applied; the params built below decide placement.
                wrapLayout = (FrameLayout) LayoutInflater.from(SdkInfo.getActivity()).inflate(R.layout.ad_banner_wrap, null);

                ViewGroup.MarginLayoutParams bottomParams;
                // The params class must match the parent. A RelativeLayout gets
                // ALIGN_PARENT_BOTTOM, and any other parent gets FrameLayout params with
                // bottom-centre gravity; both use full width and content height.
                if (bannerParent instanceof RelativeLayout) {
                    bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) bottomParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((FrameLayout.LayoutParams) bottomParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }

                wrapLayout.setLayoutParams(bottomParams);

                bannerParent.addView(wrapLayout);

                LogInfo.info("mWrapBannerLayout:" + wrapLayout);
                try {
                    JSONObject adJson = new JSONObject();
                    adJson.put("appId", appId);
                    adJson.put("codeId", codeId);
                    adJson.put("positionName", position);
                    adJson.put("adSid", adSid);
                    agent.showBanner(adJson, bannerParent, wrapLayout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Acts only for Splash slots with an agent; the adapter receives appId, codeId, positionName
     * and adSid.
     */
    public final void showSplash(String position) {
        if ("Splash".equals(adType) && agent != null) {
            try {
                JSONObject adJson = new JSONObject();
                adJson.put("appId", appId);
                adJson.put("codeId", codeId);
                adJson.put("positionName", position);
                adJson.put("adSid", adSid);
                agent.showSplash(adJson);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the position and the rectangle x, y, width and height go into this JSON; the slot's ids
     * are not included, and the caller's wrapper and callback are passed straight through.
     */
    public final void showMessageAd(String position, FrameLayout wrapAdLayout, MessageCallback callback, int x, int y, int width, int height) {
        if ("Msg".equals(adType) && agent != null) {
            try {
                JSONObject adJson = new JSONObject();
                adJson.put("positionName", position);
                adJson.put("x", x);
                adJson.put("y", y);
                adJson.put("width", width);
                adJson.put("height", height);
                agent.showMessageAd(adJson, wrapAdLayout, callback);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The type is checked before the agent; a different type or a missing agent does nothing, and
     * the callback is never called.
     */
    public final void showInterstitial(String position, InterstitialCallback callback) {
        if ("Interstitial".equals(adType)) {
            if (agent != null) {
                agent.showInterstitial(position, callback);
            }
        }
    }

    public final void showRewardVideo(String position, RewardVideoCallback videoCallback) {
        if ("RVideo".equals(adType)) {
            if (agent != null) {
                agent.showRewardVideo(position, videoCallback);
            }
        }
    }

    //更新某广告是否可尝试展示
    public final void setTryShow(boolean tryShow) {
        // Ignored until initAgent has created an agent.
        if (agent != null) {
            agent.setTryShow(tryShow);
        }
    }

    /**
     * Returns the adapter's cache state for the slot's type. Splash is always reported as cached,
     * even without an agent, and any other type or a null agent gives false. Example: an RVideo
     * slot on UnityAds returns UnityAds.isReady for its placement.
     */
    public final boolean hasCache() {

        if ("Interstitial".equals(adType)) {
            if (agent != null) {
                return agent.hasInterstitialCache();
            }
        } else if ("RVideo".equals(adType)) {
            if (agent != null) {
                return agent.hasRewardVideoCache();
            }
        } else if ("Banner".equals(adType)) {
            if (agent != null) {
                return agent.hasBannerCache();
            }
        } else if ("Msg".equals(adType)) {
            if (agent != null) {
                return agent.hasMessageCache();
            }
        } else if ("Splash".equals(adType)) {
            return true;
        }
        return false;
    }

    public final boolean getTryCache() {
        // False when there is no agent, so a slot whose adapter failed to load reads as not tried.
        return (agent != null) && agent.getTryCache();
    }

    public final boolean getTryShow() {
        return (agent != null) && agent.getTryShow();
    }

    /**
     * The agent's banner is destroyed and wrapLayout cleared at once, but removal of the wrapper
     * is posted to the UI thread; a showBanner call in between makes a new wrapper.
     */
    public final void destroyBanner() {

        LogInfo.info("--destroyBanner:" + adSid);

        if (agent != null) {
            agent.destroyBanner();
        }

        if (bannerParent != null && wrapLayout != null) {
            // Copied to finals so the posted runnable removes this wrapper even though the field
            // is cleared before it runs.
            final ViewGroup parent = bannerParent;
            final FrameLayout wrap = wrapLayout;
            // Clearing this now sends the next showBanner down the new-wrapper branch;
            // bannerParent keeps its old value, and with wrapLayout null that branch removes
            // nothing from it.
            wrapLayout = null;

            SdkInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(wrap);
                }
            });
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output has the shape AdSlot@<hex
        // hash>{adSid:...,agent:UnityAds,type:RVideo,code:...,priority:1,hasCache:true,tryCache:false,tryShow:false}.
        sb.append(getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode()));
        sb.append("{");
        sb.append("adSid").append(":").append(adSid).append(',');
        sb.append("agent").append(":").append(agentName).append(',');
        sb.append("type").append(":").append(adType).append(',');
        sb.append("code").append(":").append(codeId).append(',');
        sb.append("priority").append(":").append(priority).append(',');
        // This calls into the adapter, so printing a slot queries the network's ready state.
        sb.append("hasCache").append(":").append(hasCache()).append(',');
        sb.append("tryCache").append(":").append(getTryCache()).append(',');
        sb.append("tryShow").append(":").append(getTryShow()).append('}');
        return sb.toString();
    }
}
