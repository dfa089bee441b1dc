/*
 * Shows a horizontally scrolling row of image cards in which the card nearest the center is drawn
 * full size and the others shrink toward zoomScale, over a blurred copy of the selected card's
 * image. setCardModelList builds one ImageView per model inside the scroll view's layout, and
 * every card is positioned through theTransitionCell using a screen-derived side space, so the
 * first and last cards can sit centered. As the scroll view reports movement, onScrollChanged
 * resizes cards by their distance from the center. When a drag ends, onEndDragging projects the
 * fling and snaps to a card center, and onEndScroll turns the final offset into an index. Clicks,
 * snaps and selection changes go to the optional delegate, and the blurred background follows the
 * selected index.
 */
package com.privazo.film.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.privazo.film.R;
import com.privazo.film.delegate.CPCardLayoutDelegate;
import com.privazo.film.listener.HorizontalScrollViewListener;
import com.privazo.film.toolclass.EdgeInset;
import com.privazo.film.toolclass.Size;
import com.privazo.film.utils.IntegerInterval;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class CPCardView extends FrameLayout implements HorizontalScrollViewListener {

    /**
     * Filled with the default display's metrics in the constructor; its widthPixels, not the
     * view's own width, sets the side space and the screen center used when snapping.
     */
    private DisplayMetrics metrics   = new DisplayMetrics();
    public static final int DEFAULT_IMAGE_VIEW_WIDTH  = 420;
    public static final int DEFAULT_IMAGE_VIEW_HEIGHT = 595;

    private int selectedIndex = -1;
    /**
     * Index of the card currently treated as selected; starts at 0 and is changed by
     * setSelectedIndex, and by onEndScroll when a scroll settles on another card.
     */
    private int _selectedIndex;

    @Bind(R.id.scroll_view)
    CPHorizontalScrollView mainScrollView;

    @Bind(R.id.image_layout)
    RelativeLayout         imageLayout;
    @Bind(R.id.back_image_view)
    ImageView              backImageView;

    /**
     * Optional listener for click, will-scroll, scroll and select events; while it is null,
     * setSelectedIndex does nothing at all, not even scroll.
     */
    public CPCardLayoutDelegate delegate = null;

    private boolean autoScrollToClickIndex = true;

    /**
     * Card的宽度
     */
    private int   imageViewWidth  = DEFAULT_IMAGE_VIEW_WIDTH;
    private int   imageViewHeight = DEFAULT_IMAGE_VIEW_HEIGHT;
    /**
     * Fraction of full size used for cards away from the center; set once in init, and 0.7 unless
     * the five-argument constructor is used.
     */
    private float zoomScale;

    /**
     * 边距
     */
    private EdgeInset _edgeInset = new EdgeInset();

    /**
     * Chooses the vertical placement rule in theTransitionCell; it is initialized to bottom and
     * not reassigned in this class, so cards rest on the bottom inset.
     */
    private CPCardViewType _type = CPCardViewType.bottom;

    /**
     * normal centers each card vertically in the inset area, top keeps a shrunk card's top where a
     * full-size centered card's top would be, and bottom rests every card on the bottom inset.
     */
    private enum CPCardViewType {
        normal, top, bottom,
    }

    private List<CPCardModel> cardModelList = new ArrayList<>();

    /**
     * Recomputes the scroll bounds for the new width; cards already built keep their old placement
     * until theTransitionCell runs again, for example on the next scroll.
     */
    public void setImageViewWidth(int imageViewWidth) {
        this.imageViewWidth = imageViewWidth;
        _rightBorder = cardModelList.size() * imageViewWidth;
        // The side space lets the first and last card be centered: a 1080-pixel screen and width
        // 420 give (1080 - 420) / 2 = 330 pixels before card 0.
        _scrollSideSpace = (metrics.widthPixels - imageViewWidth) / 2;
    }

    /**
     * Only stores the height; cards pick it up the next time theTransitionCell runs.
     */
    public void setImageViewHeight(int imageViewHeight) {
        this.imageViewHeight = imageViewHeight;
    }

    public boolean isAutoScrollToClickIndex() {
        return autoScrollToClickIndex;
    }

    /**
     * Arguments are taken in top, left, bottom, right order, as passed to the EdgeInset
     * constructor.
     */
    public void setEdgeInset(int t, int l, int b, int r) {
        _edgeInset = new EdgeInset(t, l, b, r);
    }

    /**
     * A null inset is ignored, so _edgeInset stays non-null for theTransitionCell.
     */
    public void setEdgeInset(EdgeInset edgeInset) {
        if (edgeInset != null)
            _edgeInset = edgeInset;
    }

    public void setAutoScrollToClickIndex(boolean autoScrollToClickIndex) {
        this.autoScrollToClickIndex = autoScrollToClickIndex;
    }

    public List<CPCardModel> getCardModelList() {
        return cardModelList;
    }

    /**
     * Rebuilds every card from the list, which must be non-null and is kept by reference.
     * imageLayout must already be bound, so this works only after construction. Card i goes in
     * slot imageViewWidth * i, the first at full size and the rest at zoomScale, e.g. 294 x 416
     * for 420 x 595 at 0.7. _selectedIndex is not reset here.
     */
    public void setCardModelList(List<CPCardModel> cardModelList) {
        final int           zoomWidth       = (int) (zoomScale * imageViewWidth);
        final int           zoomHeight      = (int) (zoomScale * imageViewHeight);
        this.cardModelList = cardModelList;
        // Clearing both keeps _imageViewList index-aligned with cardModelList, which
        // adjustImageViewSizeWhenScroll relies on when it reads card i.
        _imageViewList.clear();
        imageLayout.removeAllViews();
        // The border is the total slot width: 5 cards of 420 give 2100, so the largest snap offset
        // is 2100 - 420 = 1680.
        _rightBorder = imageViewWidth * cardModelList.size();
        _scrollSideSpace = (metrics.widthPixels - imageViewWidth) / 2;
        for (int i = 0; i < cardModelList.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams
                    (imageViewWidth, imageViewHeight);
            imageView.setLayoutParams(layout);
            Size size;
            if (i == 0) {
                size = new Size(imageViewWidth, imageViewHeight);
                // The background first gets the plain image of card 0, then updateBlurImageView
                // loads the blurred one into the same view.
                Glide.with(getContext()).load(cardModelList.get(i).frontImageUrl)
                        .into(backImageView);
                updateBlurImageView(0);
            } else {
                size = new Size(zoomWidth, zoomHeight);
            }
            // Copied to a final local so each click listener keeps its own card index.
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImageView(index);
                }
            });
            // Placement reads getHeight(), which can still be 0 before the first layout; onLayout
            // places the cards again once the size changes.
            theTransitionCell(imageView, imageViewWidth * i, size);
            Glide.with(getContext()).load(cardModelList.get(i).frontImageUrl).into(imageView);
            // FIT_XY stretches the picture to whatever size theTransitionCell gives, so a
            // shrinking card scales its image with it.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            _imageViewList.add(imageView);
            imageLayout.addView(imageView);
        }
    }

    public CPCardView(Context context) {
        this(context, null);
    }

    public CPCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, DEFAULT_IMAGE_VIEW_WIDTH, DEFAULT_IMAGE_VIEW_HEIGHT);
    }

    public CPCardView(Context context, @Nullable AttributeSet attrs, int imageViewWidth, int imageViewHeight) {
        this(context, attrs, imageViewWidth, imageViewHeight, 0.7f);
    }

    /**
     * Display metrics are read first, and ButterKnife binding must follow inflation so the
     * annotated views exist when init registers the scroll listener.
     */
    public CPCardView(Context context, @Nullable AttributeSet attrs, int imageViewWidth, int imageViewHeight, float zoomScale) {
        super(context, attrs);
        ((WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        LayoutInflater.from(context).inflate(R.layout.cp_card_view, this, true);
        ButterKnife.bind(this);
        init(imageViewWidth, imageViewHeight, zoomScale);
    }

    /**
     * 根据imageWidth和imageHeight的大小和zoomScale对类内变量进行初始化
     * <p>
     * 并设置ScrollView的滚动监听
     *
     * @param imageViewWidth  image的宽度
     * @param imageViewHeight image的高度
     * @param zoomScale       缩放大小
     */
    private void init(int imageViewWidth, int imageViewHeight, float zoomScale) {
        this.imageViewWidth  = imageViewWidth;
        this.imageViewHeight = imageViewHeight;
        this.zoomScale       = zoomScale;
        // From here on the scroll view reports onScrollChanged, onEndDragging and onEndScroll to
        // this view.
        mainScrollView.scrollViewListener = this;
    }

    /**
     * Every layout request also posts measureAndLayout, which runs later on the UI thread.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cards are placed from the height, so a new size places them again.
        if (changed) {
            adjustImageViewSizeWhenScroll(mainScrollView.getScrollX());
        }
    }

    /**
     * Measures with EXACTLY specs built from the current width and height, then lays out at the
     * current bounds, so the view keeps its size while its children's changed layout params are
     * applied.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * 设定当前组件选中的索引
     *
     * @param index 要选中的索引
     */
    public void setSelectedIndex(int index) {
        // Jumps without animation and without telling the delegate.
        setSelectedIndex(index, false);
    }

    /**
     * 设定当前组件选中的索引
     *
     * @param index     要选中的索引
     * @param animation 选定时滚动的效果，如果为true就会慢慢移动至指定位置，false则直接到指定位置
     */
    public void setSelectedIndex(int index, boolean animation) {
        setSelectedIndex(index, animation, false);
    }

    /**
     * 设定当前组件选中的索引
     *
     * @param index        选中的索引
     * @param animation    移动的动画效果
     * @param callDelegate 是否调用代理
     */
    private void setSelectedIndex(int index, boolean animation, boolean callDelegate) {
        // Nothing happens unless a delegate is set and 0 <= index < card count. Offset
        // imageViewWidth * index, together with the side space, centers card index on screen.
        if (delegate != null && index < cardModelList.size() && index >= 0) {
            this._selectedIndex = index;
            updateBlurImageView(_selectedIndex);
            if (animation) {
                mainScrollView.smoothScrollTo(this.imageViewWidth * index, 0);
            } else {
                mainScrollView.scrollTo(this.imageViewWidth * index, 0);
            }
            // Only the click path passes true here, so only clicks report the selection through
            // this method.
            if (callDelegate) {
                delegate.onDidSelectedIndex(this, this._selectedIndex);
            }
        }
    }

    /**
     * Scroll的回调函数之一，在Card滚动的过程中改变Card的尺寸
     *
     * @param scrollView Scroll视图
     * @param x          当前的水平偏移
     * @param y          竖直方向的偏移
     * @param oldx       上一次水平偏移
     * @param oldy       上一次竖直偏移
     */
    @Override
    public void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Each scroll step resizes and re-places every card from the new offset.
        adjustImageViewSizeWhenScroll(x);
    }

    /**
     * 滚动结束之后的状态调整
     *
     * @param scrollView Scroll视图
     * @param scrollX    当前的偏移值
     */
    @Override
    public void onEndScroll(HorizontalScrollView scrollView, int scrollX) {
        // Offset 900 with width 420 gives index 2; offsets past the last slot are clamped to the
        // last card.
        int index = displayIndexFromOffsetX(scrollX);
        // 索引在有效范围内时才赋值
        if (index >= 0 && index < cardModelList.size()) {
            // Scroll-to is reported on every settle, and select only when the index differs from
            // _selectedIndex.
            if (delegate != null) {
                delegate.onDidScrollToIndex(this, index);
            }
            if (_selectedIndex != index) {
                if (delegate != null) {
                    delegate.onDidSelectedIndex(this, index);
                }
                _selectedIndex = index;

                updateBlurImageView(index);
            }
        }
    }

    /**
     * card点击事件
     *
     * @param index 点击到的card的索引
     */
    private void onClickImageView(int index) {
        // The delegate hears every click, with a flag for whether the card was already selected.
        if (delegate != null) {
            delegate.onDidClickIndex(this, index, index == _selectedIndex);
        }
        // A click on another card announces will-scroll, then animates there and reports the
        // selection; the scroll itself still depends on the delegate check in setSelectedIndex.
        if (autoScrollToClickIndex && index != _selectedIndex) {
            willScrollToIndex(index);
            setSelectedIndex(index, true, true);
        }
    }

    /**
     * _rightBorder is the summed slot width of all cards; _scrollSideSpace is the screen-based
     * padding before the first slot.
     */
    private int         _rightBorder;
    private int         _scrollSideSpace;
    /**
     * One ImageView per model, in the same order as cardModelList.
     */
    private final List<ImageView> _imageViewList = new ArrayList<>();

    /**
     * 当结束滚动手指离开屏幕时Scroller的滚动策略
     *
     * @param scrollView Scroller
     * @param velocity   手指离开屏幕时候的滚动速度
     */
    @Override
    public void onEndDragging(HorizontalScrollView scrollView, float velocity) {
        // Velocity is divided by 100 and squared with its sign kept, so the projected travel grows
        // with the square of the fling: velocity -1000 gives -10, and the target offset grows by
        // 100.
        float scaledVelocity = velocity / 100;
        int   offsetX        = scrollView.getScrollX();

        /** 需要目标偏移值 */
        float needTargetOffsetX = offsetX - Math.abs(scaledVelocity) * scaledVelocity;

        // Projections before the first card or past the last centered offset snap to the ends:
        // card 0 at 0, and the last card at _rightBorder - imageViewWidth.
        if (needTargetOffsetX < 0) {
            willScrollToIndex(0);
            smoothScrollTo(0);
        } else if (needTargetOffsetX > _rightBorder - imageViewWidth) {
            willScrollToIndex(_imageViewList.size() - 1);
            smoothScrollTo(_rightBorder - imageViewWidth);
        } else {
            // Otherwise snap to the card whose slot holds the projected screen center. With a 1080
            // screen, width 420 and side 330, target 600 gives center 1140 and pure offset 810.
            // That is one whole card plus remainder 390, so the center is 420 + 210 + 330 = 960
            // and the offset is 960 - 540 = 420, index 1.
            float needCenterOffset    = needTargetOffsetX + metrics.widthPixels / 2;
            int   pureOffsetX         = Math.round(needCenterOffset - _scrollSideSpace);
            int   preImageCount       = pureOffsetX / imageViewWidth;
            int   actCenterOffset;
            if (pureOffsetX % imageViewWidth > 0) {
                actCenterOffset = imageViewWidth * preImageCount + imageViewWidth / 2 + _scrollSideSpace;
            } else {
                actCenterOffset = imageViewWidth * preImageCount - imageViewWidth / 2 + _scrollSideSpace;
            }
            int actOffset = actCenterOffset - metrics.widthPixels / 2;
            // The announced index is the snap offset divided by the card width.
            willScrollToIndex(actOffset / imageViewWidth);
            smoothScrollTo(actOffset);
        }
    }

    /**
     * 将要滚动到指定的索引，执行指定事件
     *
     * @param index 将要滚动到的索引
     */
    private void willScrollToIndex(int index) {
        if (delegate != null) {
            delegate.onWillScrollToIndex(this, index, false);
        }
    }

    /**
     * 滚动到指定的位置
     *
     * @param x 目标位置的偏移
     */
    private void smoothScrollTo(final int x) {
        // Posting defers the animated scroll until the scroll view's current callback has
        // returned.
        mainScrollView.post(new Runnable() {
            @Override
            public void run() {
                mainScrollView.smoothScrollTo(x, 0);
            }
        });
    }

    /**
     * Card改变位置
     *
     * @param view     一个Image的视图
     * @param realLeft 正确的偏移
     * @param size     当前视图的尺寸，可能会根据位置的不同改变
     */
    private void theTransitionCell(View view, int realLeft, Size size) {
        // The view must already carry RelativeLayout.LayoutParams, as set in setCardModelList.
        // Both horizontal margins are side space + slot left + half the shrink, so a 294-wide card
        // in slot 1 gets 330 + 420 + 63 = 813 and stays centered in its slot.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = size.getWidth();
        layoutParams.height = size.getHeight();
        if (_type == CPCardViewType.normal) {
            // Normal mode centers the full card height in the space left by the insets, then adds
            // half the shrink so a smaller card stays centered.
            layoutParams.setMargins((int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5),
                    (getHeight() - (_edgeInset.getTop() + _edgeInset.getBottom()) - imageViewHeight) / 2 + (int) ((imageViewHeight - size.getHeight()) * 0.5f) + _edgeInset.getTop(), (int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5), 0);
        } else if (_type == CPCardViewType.top) {
            // Top mode uses the full-size centered top for every card, so shrinking only pulls up
            // the bottom edge.
            layoutParams.setMargins((int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5),
                    (getHeight() - (_edgeInset.getTop() + _edgeInset.getBottom()) - imageViewHeight) / 2 + _edgeInset.getTop(), (int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5), 0);
        } else if (_type == CPCardViewType.bottom) {
            // Bottom mode sets the top margin to view height - card height - bottom inset, so
            // every card's bottom rests on the inset.
            layoutParams.setMargins((int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5),
                    getHeight() - size.getHeight() - _edgeInset.getBottom(),
                    (int) (_scrollSideSpace + realLeft + (imageViewWidth - size.getWidth()) * 0.5), 0);
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * 更新背景的Image
     *
     * @param selectedIndex 当前选中的索引
     */
    private void updateBlurImageView(int selectedIndex) {
        // Loads the selected card's front image into the background with a 1000 ms cross-fade and
        // a blur; the index must be valid because get() is called directly.
        Glide.with(getContext()).load(cardModelList.get(selectedIndex).frontImageUrl)
                .crossFade(1000).bitmapTransform(new BlurTransformation(getContext(), 23, 4)).into(backImageView);
    }

    /**
     * 通过scrollView的偏移计算当前的索引值
     *
     * @param offsetX 偏移值
     * @return 当前的索引值
     */
    private int displayIndexFromOffsetX(int offsetX) {
        // Integer division picks the slot holding the scroll's left edge, e.g. 900 / 420 = 2;
        // imageViewWidth must be nonzero. With an empty list the clamp gives -1, which onEndScroll
        // rejects.
        int index = offsetX / imageViewWidth;
        if (index >= cardModelList.size()) {
            index = cardModelList.size() - 1;
        }
        return index;
    }

    /**
     * 当Card滚动的过程中，实现积极状态时放大效果，其他状态时缩小效果
     *
     * @param x 偏移值
     */
    private void adjustImageViewSizeWhenScroll(int x) {
        // Scales each card by how far its slot is from the centered window. With width 420 and
        // zoom 0.7, offset 210 puts cards 0 and 1 each 210 away: scale 0.5 and width 420 - 126 *
        // 0.5 = 357. A card a full slot away gets 294, the same as a card outside the window.
        float selectedImageWidth  = imageViewWidth;
        float selectedImageHeight = imageViewHeight;
        float zoomWidthBias       = (1 - zoomScale) * selectedImageWidth;
        float zoomHeightBias      = (1 - zoomScale) * selectedImageHeight;
        // When the scroll view is as wide as the screen, this about equals _scrollSideSpace, so
        // the window below reduces to [x, x + width].
        float windowOffset        = (mainScrollView.getWidth() - selectedImageWidth) / 2.0f;

        for (int i = 0; i < cardModelList.size(); i++) {
            ImageView imageView = _imageViewList.get(i);
            IntegerInterval iWindow = new IntegerInterval(i * selectedImageWidth, (i + 1) * selectedImageWidth);
            IntegerInterval actWindow = new IntegerInterval(x + windowOffset - _scrollSideSpace, x + selectedImageWidth + windowOffset - _scrollSideSpace);
            boolean isCross = iWindow.isCrossBetween(actWindow);
            if (isCross) {
                float biasValue      = Math.abs(iWindow.leftEdge - actWindow.leftEdge);
                float biasScaleValue = biasValue / selectedImageWidth;
                theTransitionCell(imageView, imageViewWidth * i, new Size((int) (selectedImageWidth - zoomWidthBias * biasScaleValue), (int) (selectedImageHeight - zoomHeightBias * biasScaleValue)));
            } else {
                theTransitionCell(imageView, imageViewWidth * i, new Size((int) (zoomScale * selectedImageWidth), (int) (zoomScale * selectedImageHeight)));
            }
        }
    }

    /**
     * Plain data holder; of its fields this view reads only frontImageUrl, for both the card and
     * the blurred background.
     */
    public static class CPCardModel {
        public String frontImageUrl;
        public String backImageUrl;
        public String markText;
        public String info;
    }

}
