/*
 * Shows a small bold white-on-red label, "!" by default, over a corner or the centre of another
 * view. When built with a target, attachTo takes the target out of its parent and puts a
 * FrameLayout in its place, giving it the target's id, index and layout params, then stacks the
 * target and the hidden badge inside it. Without a target the badge shows itself at once. show
 * picks a background, rebuilds the FrameLayout params from badgePosition and the margins,
 * optionally fades in, and sets the visible flag that isShown reports. Position and margin changes
 * wait for the next show, while background setters act at once if a background exists.
 */
package com.brivirel.helpmorelib.badge.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.brivirel.helpmorelib.utils.DebugLog;

public class BadgeView extends AppCompatTextView
{
    /**
     * Parsed as #AARRGGBB, so the alpha is 0xCC and the default badge red is about 80% opaque.
     */
    private static final int BADGE_COLOR = Color.parseColor( "#CCFF0000" );

    /**
     * Corner code read by applyLayoutParams: 1 top left, 2 top right, 3 bottom left, 4 bottom
     * right, 5 center; any other value matches no case, so no gravity or margins are set.
     */
    private int badgePosition;
    /**
     * Pixel margins from the container edges; applyLayoutParams uses them only on the sides the
     * badge is aligned to.
     */
    private int horizontalMargin;
    private int verticalMargin;
    private int backgroundColor;

    /**
     * Stored backgrounds that showWithAnimation tries in the order shapeBackground,
     * bitmapBackground, backgroundResId, and last a freshly built default shape.
     */
    private BitmapDrawable bitmapBackground;
    private ShapeDrawable shapeBackground;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private View target;

    private Context context;
    /**
     * Wrapper created by attachTo; stays null when the badge has no target.
     */
    private FrameLayout container;

    /**
     * Fixed badge size in pixels when non-null; otherwise applyLayoutParams uses WRAP_CONTENT for
     * both sides.
     */
    private Point size = null;
    public boolean showDefaultText = true;
    /**
     * Backs isShown. Only initialize (false) and showWithAnimation (true) write it, so
     * setVisibility calls made elsewhere do not change it.
     */
    private boolean visible;

    /**
     * -1 marks that no resource id has been given through setBackground(int).
     */
    private int backgroundResId = -1;

    public BadgeView( Context context, AttributeSet attrs, int defStyle, View target )
    {
        super( context, attrs, defStyle );

        initialize( context, target );
    }

    public BadgeView( Context context, AttributeSet attrs, int defStyle )
    {
        this( context, attrs, defStyle, null );
    }

    private void initialize( Context context, View target )
    {
        DebugLog.log( "init" );

        this.context = context;
        this.target = target;

        //Set default position (top right)
        this.badgePosition = 2;

        //Given some space from the target view
        this.horizontalMargin = dpToPx( 5 );
        // Both margins start equal, e.g. 5dp becomes 10px on a density-2.0 screen; setBadgeMargin
        // also keeps them equal.
        this.verticalMargin = horizontalMargin;

        //Set default Badge background color
        this.backgroundColor = BADGE_COLOR;

        // Set Bold text style
        setTypeface( Typeface.DEFAULT_BOLD );

        // Set a little padding
        int paddingPixels = dpToPx( 5 );
        // Only left and right padding, so the height comes from the text or from a fixed size.
        setPadding( paddingPixels, 0, paddingPixels, 0 );

        // Set text color
        setTextColor( Color.WHITE );

        // Save show/hide animations
        fadeInAnimation = new AlphaAnimation( 0, 1 );
        fadeInAnimation.setInterpolator( new DecelerateInterpolator() );
        fadeInAnimation.setDuration( 2000 );

        fadeOutAnimation = new AlphaAnimation( 1, 0 );
        fadeOutAnimation.setInterpolator( new AccelerateInterpolator() );
        fadeOutAnimation.setDuration( 2000 );

        // Text already set through attrs is kept; only empty text gets the placeholder.
        if ( showDefaultText && TextUtils.isEmpty( getText() ) ) {
            setText( "!" );
        }
        if ( !showDefaultText ) {
            setText( "" );
        }
        //Hide badge for now
        visible = false;

        // With a target the badge stays GONE until show is called. Without one it fades in
        // straight away, and its layout params assume a FrameLayout parent.
        if ( this.target != null ) {
            attachTo( this.target );
        } else {
            show( true );
        }
    }

    /**
     * Returns the wrapper that now holds the target's old id, index and params, or null when no
     * target was given.
     */
    public View getContainer()
    {
        return container;
    }

    /**
     * The target's parent is cast to ViewGroup without a check, so it must be a ViewGroup or null.
     * A target with no parent is still wrapped, but the container is not added anywhere, so the
     * caller must add getContainer() itself.
     */
    private void attachTo( View target )
    {
        DebugLog.log( "attachTo" );
        ViewGroup.LayoutParams lp = target.getLayoutParams();

        ViewParent parent = target.getParent();

        // The wrapping container takes over the target's id
        int id = target.getId();
        // A new id keeps the target and the container from sharing one.
        target.setId( ViewIdGenerator.generate() );

        container = new FrameLayout( context );
        container.setId( id );
        container.setLayoutParams( lp );

        ViewGroup group = (ViewGroup) parent;
        if ( group != null ) {
            // Putting the container back at the same index with the same params keeps the parent's
            // child order and sizing unchanged.
            int index = group.indexOfChild( target );
            group.removeView( target );
            group.addView( container, index, lp );
        }

        // Child order sets drawing order: the target at 0 is drawn first, and the badge at 1 on
        // top of it.
        container.addView( target, 0 );

        // Added as GONE so nothing appears until show runs.
        setVisibility( View.GONE );
        container.addView( this, 1 );
    }

    /**
     * Make the badge visible in the UI.
     *
     * @param animate whether to fade the badge in
     */
    public void show( boolean animate )
    {
        showWithAnimation( animate, fadeInAnimation );
    }

    private void showWithAnimation( boolean animate, Animation animation )
    {
        DebugLog.log( "show" );

        // A background is picked only when none is set yet, so a later show keeps whatever a
        // setter has already applied.
        if ( getBackground() == null ) {
            if ( shapeBackground != null ) {
                setBackgroundDrawable( shapeBackground );
            } else if ( bitmapBackground != null ) {
                setBackgroundDrawable( bitmapBackground );
            } else if ( backgroundResId != -1 ) {
                setBackgroundResource( backgroundResId );
            } else {
                setBackgroundDrawable( getDefaultBackground() );
            }
        }

        // Layout params are rebuilt on every show; this is how setBadgePosition and setBadgeMargin
        // changes take effect.
        applyLayoutParams();

        if ( animate ) {
            // The animation starts before the view turns VISIBLE; when animate is false the badge
            // appears at once.
            this.startAnimation( animation );
        }

        setVisibility( View.VISIBLE );
        visible = true;
    }

    private ShapeDrawable getDefaultBackground()
    {
        // Every corner has a radius of 8dp. The array holds an x and a y radius for each of the
        // four corners, and the null inner shape makes the rectangle solid.
        int r = dpToPx( 8 );
        float[] outerRadii = new float[] {r, r, r, r, r, r, r, r};

        RoundRectShape roundRect = new RoundRectShape( outerRadii, null, null );
        ShapeDrawable drawable = new ShapeDrawable( roundRect );
        drawable.getPaint().setColor( backgroundColor );
        return drawable;
    }

    /**
     * Create the layout parameter with the alignment rules and the margins given by the badge position
     */
    private void applyLayoutParams()
    {
        DebugLog.log( "applyLayoutParams" );

        FrameLayout.LayoutParams lp;
        if ( size != null ) {
            lp = new FrameLayout.LayoutParams( size.x, size.y );
        } else {
            lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        }
        // Centers the text inside the badge; where the badge sits in the container is set by
        // lp.gravity below.
        setGravity( Gravity.CENTER );

        // Example: position 4 with both margins at 10px gives BOTTOM|RIGHT, right and bottom
        // margins of 10px, and zero on the other two sides.
        switch ( badgePosition ) {
            case 1 :
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.setMargins( horizontalMargin, verticalMargin, 0, 0 );
                break;
            case 2 :
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.setMargins( 0, verticalMargin, horizontalMargin, 0 );
                break;
            case 3 :
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                lp.setMargins( horizontalMargin, 0, 0, verticalMargin );
                break;
            case 4 :
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                lp.setMargins( 0, 0, horizontalMargin, verticalMargin );
                break;
            case 5 :
                lp.gravity = Gravity.CENTER;
                lp.setMargins( 0, 0, 0, 0 );
                break;
        }

        this.setLayoutParams( lp );
    }

    public View getTarget()
    {
        return this.target;
    }

    @Override
    public boolean isShown()
    {
        return visible;
    }

    public int getBadgePosition()
    {
        return this.badgePosition;
    }

    /**
     * <p>Set the position of the Badge view: 1 top left, 2 top right, 3 bottom left,
     * 4 bottom right or 5 center.</p>
     * <p>By default, the position is set on the Top Right of the target view.</p>
     *
     * @param layoutPosition one of the positions above
     */
    public void setBadgePosition( int layoutPosition )
    {
        // Only stored here; the next show passes it through applyLayoutParams.
        this.badgePosition = layoutPosition;
    }

    public int getHorizontalBadgeMargin()
    {
        return this.horizontalMargin;
    }

    public int getVerticalBadgeMargin()
    {
        return this.verticalMargin;
    }

    /**
     * Sets both axes to the same pixel value; like the position, it waits for the next show.
     */
    public void setBadgeMargin( int badgeMargin )
    {
        this.horizontalMargin = badgeMargin;
        this.verticalMargin = badgeMargin;
    }

    public int getBadgeBackgroundColor()
    {
        return this.backgroundColor;
    }

    /**
     * Rebuilds the default rounded shape in the new color. It replaces the current background only
     * if one is already set; otherwise showWithAnimation picks it first.
     */
    public void setBadgeBackgroundColor( int badgeColor )
    {
        this.backgroundColor = badgeColor;
        this.shapeBackground = getDefaultBackground();
        if ( getBackground() != null ) {
            setBackgroundDrawable( shapeBackground );
        }
    }

    /**
     * Overload for BitmapDrawable arguments. It takes effect now if a background exists, else on
     * the next show, where a shape stored by setBadgeBackgroundColor still comes first.
     */
    public void setBackground( BitmapDrawable bitmapDrawable )
    {
        bitmapBackground = bitmapDrawable;
        if ( getBackground() != null ) {
            setBackgroundDrawable( bitmapBackground );
        }
    }

    /**
     * showWithAnimation uses this id only when neither a shape nor a bitmap background has been
     * stored.
     */
    public void setBackground( int resId )
    {
        backgroundResId = resId;
        if ( getBackground() != null ) {
            setBackgroundResource( resId );
        }
    }

    /**
     * The cast truncates toward zero, e.g. 5dp at density 1.5 is 7.5 and becomes 7px.
     */
    private int dpToPx( int dp )
    {
        return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics() );
    }
}
