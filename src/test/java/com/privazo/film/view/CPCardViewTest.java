/*
 * Checks CPCardView's card layout, selection, tap handling and drag snapping at 1080 x 1920 mdpi,
 * where one dp is one pixel. The constructor builds a fresh view for each test. Its delegate
 * appends every callback as a string to told, it is given three cards whose image files do not
 * exist, and it is settled. settle advances the main looper in 16 ms frames and calls
 * computeScroll itself, so scroll animations run to their end. The tests then compare the cards'
 * layout params and the scroll view's scrollX.
 */
package com.privazo.film.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privazo.film.R;
import com.privazo.film.delegate.CPCardLayoutDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class CPCardViewTest {

    /**
     * Tests compare the whole list, so the order and the number of callbacks both count.
     */
    private final List<String> told = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CPCardView cardView = new CPCardView(activity);
    private final CPHorizontalScrollView scrollView = cardView.findViewById(R.id.scroll_view);

    public CPCardViewTest() {
        cardView.delegate = new CPCardLayoutDelegate() {
            @Override public void onDidSelectedIndex(CPCardView view, int index) { told.add("selected " + index); }
            @Override public void onDidScrollToIndex(CPCardView view, int index) { told.add("scrolled " + index); }
            @Override public void onDidClickIndex(CPCardView view, int index, boolean isSelected) { told.add("clicked " + index + " " + isSelected); }
            @Override public void onWillScrollToIndex(CPCardView view, int index, boolean animation) { told.add("will scroll " + index + " " + animation); }
        };
        activity.setContentView(cardView);
        // Idling once lays the view out before the cards are set; the opposite order is covered by
        // cardsSetBeforeLayoutArePlacedOnceTheViewIsLaidOut.
        shadowOf(Looper.getMainLooper()).idle();
        List<CPCardView.CPCardModel> cards = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            CPCardView.CPCardModel card = new CPCardView.CPCardModel();
            // These paths name no real file, so no image ever loads; only layout and scrolling are
            // checked.
            card.frontImageUrl = "file:///nonexistent/card" + i + ".png";
            cards.add(card);
        }
        cardView.setCardModelList(cards);
        settle();
    }

    /** Two seconds of frames: the renderer's part, which runs the scroll view's animations. */
    private void settle() {
        // 120 frames of 16 ms make 1920 ms, and computeScroll is called by hand because no frames
        // are drawn.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scrollView.computeScroll();
        }
    }

    /** Width x height @ left, top margins of each card. */
    private static List<String> cards(CPCardView cardView) {
        RelativeLayout imageLayout = cardView.findViewById(R.id.image_layout);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < imageLayout.getChildCount(); i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayout.getChildAt(i).getLayoutParams();
            // This reads the layout params the view assigned, not the measured sizes.
            cards.add(params.width + "x" + params.height + "@" + params.leftMargin + "," + params.topMargin);
        }
        return cards;
    }

    /** A finger drags above the cards from fromX to toX in moveMs, holds still for holdMs, lifts. */
    private void drag(int fromX, int toX, int moveMs, int holdMs) {
        long down = SystemClock.uptimeMillis();
        cardView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        // Move events come 10 ms apart. For drag(700, 400, 50, 0), x goes 640, 580, 520, 460, 400,
        // no hold events follow because the loop would start at 60 > 50, and UP comes at 60 ms.
        for (int t = 10; t <= moveMs; t += 10) {
            cardView.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * t / moveMs, 10, 0));
        }
        for (int t = moveMs + 10; t <= moveMs + holdMs; t += 10) {
            cardView.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_MOVE, toX, 10, 0));
        }
        cardView.dispatchTouchEvent(MotionEvent.obtain(down, down + moveMs + holdMs + 10, MotionEvent.ACTION_UP, toX, 10, 0));
        // Settling afterwards lets the snap animation finish before anything is asserted.
        settle();
    }

    /** The view is 1856 px high: cards share its bottom line. */
    @Test
    public void cardsAreLaidOutWithTheFirstFullSize() {
        // 1261 + 595 and 1440 + 416 both give 1856. The full card's centre, 330 + 210 = 540, is
        // half the width, and the small cards are 420 px apart, one scroll step.
        assertEquals(Arrays.asList("420x595@330,1261", "294x416@813,1440", "294x416@1233,1440"), cards(cardView));
        assertEquals(0, scrollView.getScrollX());
    }

    @Test
    public void aNewCardListReplacesTheShownCards() {
        // Copying the sub-list into a new list passes two of the current cards as a separate list.
        cardView.setCardModelList(new ArrayList<>(cardView.getCardModelList().subList(0, 2)));

        assertEquals(Arrays.asList("420x595@330,1261", "294x416@813,1440"), cards(cardView));
    }

    @Test
    public void cardsSetBeforeLayoutArePlacedOnceTheViewIsLaidOut() {
        CPCardView early = new CPCardView(activity);
        early.setCardModelList(cardView.getCardModelList());
        // The content view is swapped for early, and idling lays it out; cardView keeps the params
        // it was already given.
        activity.setContentView(early);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cards(cardView), cards(early));
    }

    @Test
    public void selectingAnIndexScrollsToItAndTheSettledScrollIsTold() {
        cardView.setSelectedIndex(1);
        settle();

        assertEquals(420, scrollView.getScrollX());
        // With scrollX 420, card 1 at 750 shows at 330 on screen, the same place card 0 had
        // before.
        assertEquals(Arrays.asList("294x416@393,1440", "420x595@750,1261", "294x416@1233,1440"), cards(cardView));
        // Selecting by code reports only the settled scroll, with no selected or will-scroll
        // callback.
        assertEquals(Arrays.asList("scrolled 1"), told);
    }

    @Test
    public void aTapOnACardSelectsAndScrollsToIt() {
        ((RelativeLayout) cardView.findViewById(R.id.image_layout)).getChildAt(2).performClick();
        settle();

        // isSelected is false because card 0 was the selected one, and 840 is two steps of 420.
        assertEquals(Arrays.asList("clicked 2 false", "will scroll 2 false", "selected 2", "scrolled 2"), told);
        assertEquals(840, scrollView.getScrollX());
    }

    @Test
    public void aReleasedDragSnapsToTheCardUnderTheCentre() {
        drag(700, 400, 50, 0);
        // After a drag the order is will scroll, scrolled, selected, while a tap reports selected
        // before scrolled.
        assertEquals(Arrays.asList("will scroll 2 false", "scrolled 2", "selected 2"), told);
        assertEquals(840, scrollView.getScrollX());

        told.clear();
        drag(400, 700, 50, 0);
        assertEquals(Arrays.asList("will scroll 0 false", "scrolled 0", "selected 0"), told);
        assertEquals(0, scrollView.getScrollX());

        told.clear();
        // A slow 250 px drag of 5 px moves with a 200 ms hold snaps only one card, to 420, while
        // the fast 300 px drags above each move two cards.
        drag(700, 450, 500, 200);
        assertEquals(Arrays.asList("will scroll 1 false", "scrolled 1", "selected 1"), told);
        assertEquals(420, scrollView.getScrollX());
    }
}
