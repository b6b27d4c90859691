/*
 * Builds a native-ad layout from a JSON description and renders it as a FrameLayout of positioned
 * child views. load reads a resource and passes it to the constructor, which flattens each element
 * into integer records in layoutData; createView walks those records back, sizing and placing each
 * child with scaleX and scaleY. Scale comes from "sw"/"sh" in the JSON or from setScale, and
 * getSize and animateIn use the same factors. Most children carry string tags ("ad_title",
 * "ad_icon", ...), and only the background, action and close images are filled here. The decoded
 * background bitmap is cached statically and shared by all instances.
 */
package com.android.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.AppEnv;
import com.android.common.DrawableUtils;
import com.android.common.ResourceLoader;
import com.android.widget.GifView;
import com.android.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class NativeAdView {
    // Flat list of elements: each id is followed by x, y, w, h (text elements add color and size);
    // ids: 0 title, 1 subtitle, 2 icon, 3 image, 4 desc, 5 action, 6 adchoice (x, y only), 7 close
    private Integer[] layoutData;
    /**
     * Multipliers from JSON units to pixels, 1 by default. "sw"/"sh" set them to screen size over
     * design size, and setScale replaces them.
     */
    float scaleX = 1;
    float scaleY = 1;
    /**
     * Icon corner radius in JSON units; createView scales it by scaleX.
     */
    private int iconRadius;
    // 1 right, 2 top, 3 bottom, 4 left
    private int enterDirection;
    /**
     * Milliseconds, 0 unless "enter_duration" is present.
     */
    private int enterDuration;
    /**
     * Design size of the whole ad from "w"/"h"; setScale divides by these and getSize multiplies
     * by them, so setScale needs them nonzero.
     */
    private int baseWidth;
    private int baseHeight;

    /**
     * Action background path: a ".gif" path becomes a GifView, any other path is decoded as a
     * bitmap.
     */
    private String actionIconPath;
    /**
     * Required for a "close" element, since it is read with getString.
     */
    private String closeIconPath;
    private String backgroundUrl;

    /**
     * Shared by all instances: createView decodes again only when the cache is empty or holds
     * another URL.
     */
    private static String backgroundPath;
    private static Bitmap background;

    /**
     * Walks the top-level keys in the JSONObject's iteration order, so records land in layoutData
     * in that order and unknown keys are ignored. Coordinates are stored unscaled, so it does not
     * matter whether "sw"/"sh" come before or after the elements. A missing required field (x, y,
     * w, h, color, size, radius) throws JSONException.
     */
    public NativeAdView(JSONObject root) throws JSONException {
        ArrayList<Integer> data = new ArrayList<Integer>();
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "w":
                    baseWidth = root.getInt(key);
                    break;
                case "h":
                    baseHeight = root.getInt(key);
                    break;
                case "sw":
                    // The 1f forces float division: screenWidth 1080 with "sw" 400 gives 2.7, not
                    // 2.
                    scaleX = 1f * AppEnv.getInstance().screenWidth / root.getInt(key);
                    break;
                case "sh":
                    scaleY = 1f * AppEnv.getInstance().screenHeight / root.getInt(key);
                    break;
                case "bg":
                    backgroundUrl = root.getString(key);
                    break;
                // An unrecognised direction leaves enterDirection at 0, which animateIn treats as
                // starting at the target position.
                case "enter": {
                    String direction = root.getString(key);
                    switch (direction) {
                        case "left":
                            enterDirection = 4;
                            break;
                        case "right":
                            enterDirection = 1;
                            break;
                        case "top":
                            enterDirection = 2;
                            break;
                        case "bottom":
                            enterDirection = 3;
                            break;
                    }
                    break;
                }
                case "enter_duration":
                    // Seconds to milliseconds, truncated: 0.35 gives 350.
                    enterDuration = (int) (root.getDouble(key) * 1000);
                    break;
                case "icon":
                    // Each element appends its id, then its fields; rect elements (icon 2, image
                    // 3, close 7) take 5 ints, text elements (0, 1, 4, 5) 7, and adchoice 3, which
                    // are the strides createView steps by.
                    data.add(2);
                    JSONObject icon = root.getJSONObject(key);
                    parseRect(icon, data);
                    // An icon without "radius" throws here.
                    iconRadius = icon.getInt("radius");
                    break;
                case "image":
                    data.add(3);
                    JSONObject image = root.getJSONObject(key);
                    parseRect(image, data);
                    break;
                case "title":
                    data.add(0);
                    parseTextStyle(root.getJSONObject(key), data);
                    break;
                case "subtitle":
                    data.add(1);
                    parseTextStyle(root.getJSONObject(key), data);
                    break;
                case "desc":
                    data.add(4);
                    parseTextStyle(root.getJSONObject(key), data);
                    break;
                case "action":
                    data.add(5);

                    JSONObject action = root.getJSONObject(key);
                    parseTextStyle(action, data);

                    actionIconPath = action.optString("bg"); // png or gif ok
                    break;
                case "adchoice":
                    data.add(6);
                    JSONObject adChoice = root.getJSONObject(key);
                    // Only a position is kept; createView sizes this view to its content.
                    data.add(adChoice.getInt("x"));
                    data.add(adChoice.getInt("y"));
                    break;
                case "close":
                    data.add(7);

                    JSONObject close = root.getJSONObject(key);
                    parseRect(close, data);

                    closeIconPath = close.getString("bg");
                    break;
            }
        }

        // createView reads this array by fixed offsets, so it depends on the record sizes appended
        // above.
        layoutData = new Integer[data.size()];
        data.toArray(layoutData);
    }

    /**
     * index points at a record's id; x, y, w, h follow it. Position is set by translation, and the
     * scaled size becomes the layout width and height, truncated. Example: x 20, w 100 with scaleX
     * 3 gives translationX 60 and width 300 px.
     */
    private void placeView(ViewGroup parent, View view, int index) {
        view.setTranslationX(layoutData[index + 1] * scaleX);
        view.setTranslationY(layoutData[index + 2] * scaleY);
        parent.addView(view, (int) (layoutData[index + 3] * scaleX), (int) (layoutData[index + 4] * scaleY));
    }

    /**
     * Appends the rect, then the color and the raw size. The color is parsed as a long because
     * eight hex digits can exceed int range; the int cast keeps the low 32 bits before alpha is
     * forced.
     */
    private void parseTextStyle(JSONObject root, ArrayList<Integer> data) throws JSONException {
        parseRect(root, data);
        // Hex color with an optional "0x" and alpha byte, forced opaque: "0x336699" and
        // "0x80336699" become 0xff336699.
        data.add((int) Long.parseLong(root.getString("color").replace("0x", ""), 16) | 0xff000000);
        // Size in JSON units; createView multiplies it by scaleX and applies it in pixels.
        data.add(root.getInt("size"));
    }

    /**
     * Returns null when the text is not valid JSON or a required field is missing. Only
     * JSONException is caught, so any other exception reaches the caller.
     */
    public static NativeAdView load(String path) {
        String data = ResourceLoader.getInstance().readText(path, true, false);
        try {
            JSONObject root = new JSONObject(data);
            return new NativeAdView(root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All four values are required ints.
     */
    private void parseRect(JSONObject root, ArrayList<Integer> data) throws JSONException {
        data.add(root.getInt("x"));
        data.add(root.getInt("y"));
        data.add(root.getInt("w"));
        data.add(root.getInt("h"));
    }

    /**
     * Builds a fresh FrameLayout on each call while sharing the cached background bitmap. name is
     * passed to AndroidSdk.closeNativeAd when the close view is tapped.
     */
    public View createView(final String name) {
        final Context context = AppEnv.getContext();

        final FrameLayout view = new FrameLayout(context);
        // !!复用背景
        try {
            // Decodes only on first use or when this instance's background differs from the cached
            // one; otherwise the same Bitmap is wrapped in a new BitmapDrawable.
            if (background == null || !backgroundUrl.equals(backgroundPath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Before KitKat, inBitmap reuse needs identical dimensions. The bounds are read
                // first, and a cached bitmap of another size is dropped, not recycled, as an
                // earlier ad view may still draw it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && background != null) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(ResourceLoader.getInstance().openStream(backgroundUrl), new Rect(), options);
                    options.inJustDecodeBounds = false;
                    if (background.getWidth() != options.outWidth || background.getHeight() != options.outHeight) {
                        background = null;
                    } else {
                        options.inBitmap = background;
                        options.inSampleSize = 1;
                    }
                } else {
                    // When background is null this leaves inBitmap unset, so a new bitmap is
                    // allocated.
                    options.inBitmap = background;
                    options.inSampleSize = 1;
                }
                background = BitmapFactory.decodeStream(ResourceLoader.getInstance().openStream(backgroundUrl), new Rect(), options);
                // Records which URL the cache holds, so later calls with the same URL skip
                // decoding.
                backgroundPath = backgroundUrl;
            }
            view.setBackgroundDrawable(new BitmapDrawable(background));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cases that continue advance i themselves (adchoice by 3, text by 7); the rest fall
        // through to the shared step of 5 at the bottom.
        for (int i = 0; i < layoutData.length;) {
            switch (layoutData[i]) {
                case 6: {
                    TextView adchoices = new TextView(context);
                    adchoices.setTag("ad_choices");

                    int x = (int) (layoutData[i + 1] * scaleX);
                    int y = (int) (layoutData[i + 2] * scaleY);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    int size[] = getSize();
                    // In the right third of the ad's width the view is right-aligned, with
                    // rightMargin measured from the ad's right edge. Example: width 900 gives a
                    // threshold of 900 / 3 * 2 = 600, so x 700 gives gravity RIGHT and rightMargin
                    // 200.
                    if (x >= size[0] / 3 * 2) {
                        lp.gravity = Gravity.RIGHT;
                        lp.rightMargin = size[0] - x;
                    } else {
                        lp.gravity = Gravity.LEFT;
                        lp.leftMargin = x;
                    }
                    // Placed with margins and sized to content, not with placeView.
                    lp.topMargin = y;
                    view.addView(adchoices, lp);
                    i += 3;
                    continue;
                }
                case 3: {
                    FrameLayout imageContainer = new FrameLayout(context);
                    imageContainer.setTag("ad_image");
                    placeView(view, imageContainer, i);
                    break;
                }
                case 0:
                case 1:
                case 4:
                case 5: {
                    TextView text = new TextView(context);

                    if (layoutData[i] == 0) {
                        text.setTag("ad_title");
                        // A MARQUEE TextView scrolls only while selected, so selection is switched
                        // on by a task posted with a 1 s delay.
                        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                        AppEnv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                text.setSelected(true);
                            }
                        }, 1000);

                        text.setSingleLine();
                        text.setGravity(Gravity.CENTER_VERTICAL);

                    } else if (layoutData[i] == 1) {
                        text.setTag("ad_subtitle");
                        text.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                        AppEnv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                text.setSelected(true);
                            }
                        }, 1000);

                        text.setSingleLine();
                        text.setGravity(Gravity.CENTER_VERTICAL);
                    } else if (layoutData[i] == 4) {
                        text.setTag("ad_desc");
                        // Long descriptions scroll vertically inside the fixed box.
                        text.setVerticalScrollBarEnabled(true);
                        text.setMovementMethod(new ScrollingMovementMethod());
                        text.setGravity(Gravity.CENTER_VERTICAL);
                    } else {
                        text.setTag("ad_action");
                        text.setGravity(Gravity.CENTER);
                        try {
                            // A GIF background is a separate GifView placed at the same rect. It
                            // is added before the text, so the later-added text draws above it.
                            // Any failure here leaves a plain text view.
                            if (actionIconPath.endsWith(".gif")) {
                                GifView gifView = new GifView(context);
                                gifView.setGifInputStream(ResourceLoader.getInstance().openStream(actionIconPath));
                                placeView(view, gifView, i);
                            } else {
                                Bitmap icon = BitmapFactory.decodeStream(ResourceLoader.getInstance().openStream(actionIconPath));
                                text.setBackgroundDrawable(DrawableUtils.fromBitmap(text.getResources(), icon));
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Opaque ARGB value from parseTextStyle.
                    text.setTextColor(layoutData[i + 5]);

                    // Size is scaled by the horizontal factor only and applied in pixels: size 14
                    // with scaleX 3 gives 42 px.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutData[i + 6] * scaleX);

                    placeView(view, text, i);
                    // Text record: id, 4 rect ints, color, size.
                    i += 7;
                    continue;
                }
                case 2: {
                    RoundImageView icon = new RoundImageView(context);

                    // Scaled by the horizontal factor and used for all four corners.
                    int radius = (int) (iconRadius * scaleX);
                    icon.setRadius(radius, radius, radius, radius);
                    icon.setTag("ad_icon");
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);

                    placeView(view, icon, i);
                    break;
                }
                case 7: {
                    final ImageView close = new ImageView(context);
                    close.setTag("ad_close");
                    close.setScaleType(ImageView.ScaleType.FIT_XY);

                    placeView(view, close, i);
                    // The close image is decoded again on every createView call.
                    close.setImageBitmap(BitmapFactory.decodeStream(ResourceLoader.getInstance().openStream(closeIconPath)));

                    // The click listener is attached only after 1 s, so taps in the first second
                    // do nothing.
                    AppEnv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidSdk.closeNativeAd(name);
                                }
                            });
                        }
                    }, 1000);
                    break;
                }
            }
            // Rect-only records (image, icon, close): id plus 4 ints.
            i += 5;
        }


        // Moves the adchoice view to the end of the child list, so it draws over every other
        // element whatever its record order.
        view.bringChildToFront(view.findViewWithTag("ad_choices"));

        return view;
    }

    /**
     * sx and sy are the target pixel size of the whole ad: setScale(1080, 600) with "w" 360 and
     * "h" 200 gives 3 and 3. Views already created keep their old placement.
     */
    public void setScale(float sx, float sy) {
        scaleX = sx / baseWidth;
        scaleY = sy / baseHeight;
    }

    /**
     * x and y are the final translations. Only one axis starts off-screen, on the entering side;
     * for example, left with baseWidth 360 and scaleX 3 starts at x = -1080. The view is made
     * visible before the animation starts.
     */
    public void animateIn(View nativeView, int x, int y) {
        int startX = x;
        int startY = y;
        switch (enterDirection) {
            case 1:
                startX = AppEnv.getInstance().screenWidth;
                break;
            case 4:
                startX = (int) -(baseWidth * scaleX);
                break;
            case 2:
                startY = (int) (-baseHeight * scaleY);
                break;
            case 3:
                startY = AppEnv.getInstance().screenHeight;
                break;
        }
        nativeView.setTranslationX(startX);
        nativeView.setTranslationY(startY);
        nativeView.setVisibility(View.VISIBLE);

        nativeView.animate().translationX(x).translationY(y).setDuration(enterDuration).start();
    }

    /**
     * Scaled pixel size, truncated; createView uses it to anchor the adchoice view.
     */
    public int[] getSize() {
        return new int[]{(int)(baseWidth * scaleX), (int)(baseHeight * scaleY)};
    }
}
