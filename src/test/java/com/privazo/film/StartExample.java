/*
 * Runs the app's native side under Robolectric with native graphics and prints what each step
 * produces instead of asserting on it. Inside the try block, a JsSide opened with true supplies
 * the registered modules, view managers, contexts and callbacks. The test calls the location
 * module with a simulated GPS fix, then both pay methods, then the seat view manager with a 2 x 2
 * grid followed by a tap. After that block closes, a CPCardView gets three generated PNG cards in
 * a plain activity, the second card is tapped, and the backdrop bitmap is printed. Each step's
 * asynchronous results show only after the main looper is idled.
 */
package com.privazo.film;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.privazo.film.JsSide.JsArray;
import com.privazo.film.JsSide.JsMap;
import com.privazo.film.delegate.CPCardLayoutDelegate;
import com.privazo.film.module.Bridge_LocationModule;
import com.privazo.film.module.Bridge_PayModule;
import com.privazo.film.view.CPCardView;
import com.privazo.film.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example: React Native's part done by JsSide, each job called as JS (or a screen) calls
 * it, and what JS or the delegate sees printed. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * Drains the main looper `times` times and sleeps 50 ms after every round, the last one
     * included, so work on other threads has real time to post back; idle(20) therefore takes at
     * least a second.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        // Try-with-resources closes js at the end of this block, so the card steps below run
        // without it.
        try (JsSide js = new JsSide(true)) {
            System.out.println("Registered modules " + js.modules.keySet() + ", views " + js.viewManagers.keySet());

            System.out.println("-- Bridge_LocationManager.locationOnceWithReLocation(true, cb), device fix 31.2304, 121.4737");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            // The shadow LocationManager records this fix, so a later lookup of the last known GPS
            // location returns 31.2304, 121.4737.
            shadowOf((LocationManager) js.context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            ((Bridge_LocationModule) js.modules.get("Bridge_LocationManager")).locationOnceWithReLocation(true, js.callback("cb"));
            // The location result is posted to the main looper, so it reaches cb only once the
            // looper is idled here.
            idle(1);

            System.out.println("-- Bridge_PayManager.payWithPlatform('alipay', {returnObj: orderString})");
            Bridge_PayModule pay = (Bridge_PayModule) js.modules.get("Bridge_PayManager");
            // Unlike the other steps, this one waits on js itself rather than idling the looper.
            pay.payWithPlatform("alipay", JsMap.of("returnObj", "app_id=2021000000000000&biz_content=%7B%7D&sign=x"));
            js.awaitReceived(2);

            System.out.println("-- Bridge_PayManager.payWithPlatform('wechat', {...}), then WeChat answers 0");
            pay.payWithPlatform("wechat", JsMap.of("returnObj", JsMap.of("appid", "wx0", "partnerid", "19",
                    "prepayid", "wx2014", "noncestr", "5K82", "timestamp", "1412000000", "sign", "C380",
                    "package", "Sign=WXPay"), "appNotifyUrl", "https://example.invalid/notify"));
            // A successful PayResp with errCode 0 is handed straight to a freshly set-up
            // WXPayEntryActivity, which plays WeChat's answer to the order above.
            PayResp resp = new PayResp();
            resp.errCode = 0;
            resp.errStr = "";
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
            idle(1);

            System.out.println("-- <Bridge_SeatView seatData={2 x 2 seats} selectedSeatData={seat 0,0}/>, tap on seat 1,1");
            @SuppressWarnings("unchecked")
            ViewManager<View, ?> seatManager = js.viewManagers.get("Bridge_SeatView");
            View seatView = seatManager.createView(js.themedContext, null);
            List<Object> seats = new ArrayList<>();
            // Seat i sits at column i % 2 and row i / 2, so i = 0..3 gives (0,0), (1,0), (0,1),
            // (1,1); the number, col and row fields are the same values plus one. Only seat 3 has
            // status "1".
            for (int i = 0; i < 4; i++) {
                seats.add(JsMap.of("status", i == 3 ? "1" : "0", "colLocation", i % 2, "rowLocation", i / 2,
                        "colNumber", i % 2 + 1, "rowNumber", i / 2 + 1, "col", i % 2 + 1, "row", i / 2 + 1, "loveIndex", 0));
            }
            // selectedSeatData holds only seat 0, the same map object as in seatData.
            seatManager.updateProperties(seatView, new ReactStylesDiffMap(JsMap.of(
                    "seatData", JsMap.of("seatList", new JsArray(seats.toArray())),
                    "selectedSeatData", JsMap.of("seatList", new JsArray(seats.get(0))))));
            // An exact 200 x 200 measure and layout fixes where the grid is drawn, so the tap at
            // 150,150 falls in the lower-right quarter, which holds seat 1,1.
            seatView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            seatView.layout(0, 0, 200, 200);
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP at the same point 50 ms apart form a single tap.
            seatView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
            seatView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        }

        System.out.println("-- a screen shows CPCardView with three cards and taps the second");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CPCardView cardView = new CPCardView(activity);
        // Each delegate callback is only printed, in the order the view makes the calls.
        cardView.delegate = new CPCardLayoutDelegate() {
            @Override public void onDidSelectedIndex(CPCardView view, int index) { System.out.println("delegate: onDidSelectedIndex " + index); }
            @Override public void onDidScrollToIndex(CPCardView view, int index) { System.out.println("delegate: onDidScrollToIndex " + index); }
            @Override public void onDidClickIndex(CPCardView view, int index, boolean isSelected) { System.out.println("delegate: onDidClickIndex " + index + " " + isSelected); }
            @Override public void onWillScrollToIndex(CPCardView view, int index, boolean animation) { System.out.println("delegate: onWillScrollToIndex " + index + " " + animation); }
        };
        activity.setContentView(cardView);
        // One round of idling lays the view out before any cards are given to it.
        idle(1);
        List<CPCardView.CPCardModel> cards = new ArrayList<>();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File png = File.createTempFile("card" + i, ".png");
            // Each card is a 420 x 595 bitmap filled with one colour and written to a temp PNG,
            // and its path serves as the front image URL.
            Bitmap bitmap = Bitmap.createBitmap(420, 595, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CPCardView.CPCardModel card = new CPCardView.CPCardModel();
            card.frontImageUrl = png.getPath();
            cards.add(card);
        }
        cardView.setCardModelList(cards);
        // Twenty rounds, at least a second, give the card images time to load before the tap.
        idle(20);
        ((RelativeLayout) cardView.findViewById(R.id.image_layout)).getChildAt(1).performClick();
        idle(40);
        ImageView backdrop = cardView.findViewById(R.id.back_image_view);
        Bitmap blurred = ((GlideBitmapDrawable) backdrop.getDrawable()).getBitmap();
        // The centre pixel is printed as eight hex digits, alpha first.
        System.out.printf("backdrop: %d x %d px, centre #%08X%n", blurred.getWidth(), blurred.getHeight(),
                blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
    }
}
