package mobile.accuposdisplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import mobile.POSDataObjects.Font;

/**
 * Builds every bitmap the display shows (generated buttons, the splash screen, tinted pressed
 * states, text images) and supplies fonts and named colours. Drawables are kept in an LRU cache
 * keyed by name. initialize must run before any call that reaches the cache, since images stays
 * null until then. Font sizes are pixel sizes, because they go straight to Paint.setTextSize.
 */
public class GraphicsProviderWhite {

    private AccuPOSDisplay program = null;
    private LruImagesCache images = null;
    private boolean scaleFonts = false;
    private String fontName = "assistant";
    /**
     * Pixel sizes. initialize can override the first five from settings and, with ScaleFonts,
     * multiplies those five by the adjusted density. mediumHeadingFontSize and extraLargeFontSize
     * are neither overridden nor scaled.
     */
    private float defaultFontSize = 18;
    private float smallFontSize = 20;
    private float mediumFontSize = 25;
    private float mediumHeadingFontSize = 30;
    private float mediumLargeFontSize = 30;
    private float largeFontSize = 35;
    private float extraLargeFontSize = 45;
    /**
     * 0 means no percentage is applied.
     */
    private float fontSizePercent = 0;
    Typeface normalTypeface = null;
    Typeface boldTypeface = null;
    Typeface boldItalicTypeface = null;
    Typeface italicTypeface = null;
    boolean cacheValidationCompleted = false;

    //public constructor
    public GraphicsProviderWhite(AccuPOSDisplay program){
        this.program = program;
    }

    /**
     * Draws a filled, stroked rounded rectangle on a transparent bitmap slightly larger than wid
     * by hei. The corner radius is 16% of hei when roundCorner is set, otherwise hei times height.
     * whidth divides the width padding, so it must be non-zero when padded is true.
     */
    private Bitmap getRoundedSquareBitmap(int wid, int hei, float height, boolean roundCorner, int strokeColor, int fillColor, int whidth, boolean padded){
        int radius = (int) (hei * (roundCorner == true ? 0.16f : height));

        int paddingVal;
        int paddingHei;
        if(padded){
            // Example: wid 200, whidth 2 and hei 80 give 12 and 10 pixels of padding, for a 212 by
            // 90 bitmap.
            paddingVal = wid / whidth / 8;
            paddingHei = hei / 8;
        }else {
            // Without padding, the 1 pixel inset on each side keeps the outer half of the 2 pixel
            // stroke, which is centred on the rectangle edge, inside the bitmap.
            paddingVal = 2;
            paddingHei= 2;
        }
        Bitmap mutableBitmap = Bitmap.createBitmap(wid + paddingVal, hei + paddingHei, Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        //paint the interior of the rounded rectangle first
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(fillColor);
        pt.setAntiAlias(true);
        int startingPoint = (paddingVal / 2);
        int startingPointHeight = (paddingHei /2);
        RectF loc = new RectF(startingPoint, startingPointHeight, canvas.getWidth() - startingPoint, canvas.getHeight() - startingPointHeight);
        canvas.drawRoundRect(loc, radius, radius, pt);

        //draw the rectangle now
        pt = new Paint();
        pt.setStyle(Paint.Style.STROKE);
        pt.setColor(strokeColor);
        pt.setStrokeWidth(2);
        pt.setAntiAlias(true);

        canvas.drawRoundRect(loc, radius, radius, pt);

        return mutableBitmap;
    }

    //public method for intializing this object
    public void initialize(Hashtable customSettings){

        //apply custom settings, if any specified
        if (customSettings != null && !customSettings.isEmpty()){

            // Settings are read as strings; a missing or empty value keeps the field default.
            String scaleFonts = (String) customSettings.get("ScaleFonts");

            if (scaleFonts != null && scaleFonts.length() > 0){
                this.scaleFonts = Boolean.parseBoolean(scaleFonts);
            }

            String fontSizeStr = (String) customSettings.get("FontSize");
            if (fontSizeStr != null && fontSizeStr.length() > 0) {
                // These sizes are parsed without a catch, so a non-integer value throws
                // NumberFormatException out of initialize.
                defaultFontSize = Integer.parseInt(fontSizeStr);
            }

            fontSizeStr = (String) customSettings.get("FontSmallSize");
            if (fontSizeStr != null && fontSizeStr.length() > 0){
                smallFontSize = Integer.parseInt(fontSizeStr);
            }

            fontSizeStr = (String) customSettings.get("FontMediumSize");
            if (fontSizeStr != null && fontSizeStr.length() > 0){
                mediumFontSize = Integer.parseInt(fontSizeStr);
            }

            fontSizeStr = (String) customSettings.get("FontMediumLargeSize");
            if (fontSizeStr != null && fontSizeStr.length() > 0){
                mediumLargeFontSize = Integer.parseInt(fontSizeStr);
            }

            fontSizeStr = (String) customSettings.get("FontLargeSize");
            if (fontSizeStr != null && fontSizeStr.length() > 0){
                largeFontSize = Integer.parseInt(fontSizeStr);
            }

            fontSizeStr = (String) customSettings.get("FontSizePercent");
            if (fontSizeStr != null && fontSizeStr.length() > 0){
                try{
                    // Stored as a fraction, so 120 becomes 1.2 and 80 becomes 0.8. A value that
                    // fails to parse resets it to 0, which getFont treats as no adjustment.
                    fontSizePercent = Integer.parseInt(fontSizeStr) / 100.0f;
                }
                catch(Exception e){
                    fontSizePercent = 0;
                }
            }
        }

        //get the font name to use
        fontName = program.configFontName;

        //get the screen dimensions
        Point resolution = program.getDeviceScreenSize(false, false);
        int width = resolution.x;
        int height = resolution.y;

        Configuration configuration = program.getActivity().getResources().getConfiguration();
        int screenHeightDp = configuration.screenHeightDp;
        int screenWidthDp = configuration.screenWidthDp;
        DisplayMetrics displayMetrics =  program.getActivity().getResources().getDisplayMetrics();
        float density = displayMetrics.density;

        //now, scale fonts if needed
        density = ((float) Math.round((density * 100.0f) + 5.0f)) / 100.0f;
        // density has already been rounded to two decimals and raised by 0.05, so 1.5 becomes
        // 1.55, 2.0 becomes 2.05 and 1.3312 becomes 1.38. With ScaleFonts, LARGE at 35 and density
        // 2.0 ends up as 71.75 pixels.
        if (scaleFonts) {
            defaultFontSize = defaultFontSize * density;
            smallFontSize = smallFontSize * density;
            mediumFontSize = mediumFontSize * density;
            mediumLargeFontSize = mediumLargeFontSize * density;
            largeFontSize = largeFontSize * density;
        }

        //initialize the memory cache
        final int memoryClass = ((ActivityManager) program.getActivity().getSystemService(program.getContext().ACTIVITY_SERVICE)).getLargeMemoryClass();
        // One eighth of the large memory class, which is in megabytes, expressed in kilobytes like
        // the entry sizes: 256 gives 32768.
        final int cacheSize = (1024 * memoryClass) / 8;
        final int cacheSizeMB = cacheSize / 1024;

        //initialize the image cache
        images = new LruImagesCache(cacheSize);
    }

    //public method for returning graphics drawable
    public Drawable getComponentDrawable(String componentName, int width, int height, int size, String tag) {
        //depending on the component name specified, return the correct component
        Bitmap returnValue = null;

        // Each name builds a fresh bitmap of width by height, matched ignoring case. size is not
        // read, and tag is used only as the IN_PROGRESS_BACKGROUND text. A name not listed leaves
        // returnValue null, so the returned drawable wraps no bitmap.
        if (componentName.equalsIgnoreCase("SPLASH_LOGO")) {
            returnValue = getSplashScreenLogo(width, height);
        }
        else if (componentName.equalsIgnoreCase("DIVIDER_LINE")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with black color
            Canvas baseImageCanvas = new Canvas(baseImage);
            baseImageCanvas.drawColor(Color.BLACK);

            returnValue = baseImage;
        }
        else if (componentName.equalsIgnoreCase("SCROLL_UP_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            // A colour name that getBackgroundColor does not know comes back transparent, and
            // drawColor with it leaves the bitmap transparent.
            int greenColor = getBackgroundColor("SCROLL_BUTTON_BACKGROUND");
            baseImageCanvas.drawColor(greenColor);

            //get the up arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_UP_BLACK", 0, 0, "", "");
            // The cast needs the scroll_up_black drawable resource to exist as a bitmap. Otherwise
            // getGraphicImage returns null and getBitmap throws.
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();
            // Integer steps round down to a multiple of five: height 95 gives 9 * 5 = 45, about
            // half the button. The arrow keeps its aspect ratio inside that square.
            int buttonHeightWidth = (height / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("SCROLL_DOWN_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("SCROLL_BUTTON_BACKGROUND");
            baseImageCanvas.drawColor(greenColor);

            //get the down arrow as a bitmap
            Drawable downArrow = getGraphicImage("SCROLL_DOWN_BLACK", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) downArrow).getBitmap();
            int buttonHeightWidth = (height / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("SCROLL_LEFT_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("LEFT_RIGHT_SCROLL_BUTTON_BACKGROUND");
            baseImageCanvas.drawColor(greenColor);

            //get the left arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_LEFT_WHITE", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();
            // Left and right buttons size the arrow from width; the up and down buttons size it
            // from height.
            int buttonHeightWidth = (width / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "LEFT|SCROLL");
        }
        else if (componentName.equalsIgnoreCase("SCROLL_RIGHT_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("LEFT_RIGHT_SCROLL_BUTTON_BACKGROUND");
            baseImageCanvas.drawColor(greenColor);

            //get the left arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_LEFT_WHITE", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();

            //rotate the bitmap by 180deg
            scrollButton = rotateBitmap180(scrollButton);
            int buttonHeightWidth = (width / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "RIGHT|SCROLL");
        }
        else if (componentName.equalsIgnoreCase("SHOW_PREPARED_LEFT_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("SHOW_PREPARED_SCROLL");
            baseImageCanvas.drawColor(greenColor);

            //get the left arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_LEFT_WHITE", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();
            int buttonHeightWidth = (width / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "LEFT|SCROLL");
        }
        else if (componentName.equalsIgnoreCase("SHOW_PREPARED_RIGHT_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("SHOW_PREPARED_SCROLL");
            baseImageCanvas.drawColor(greenColor);

            //get the left arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_LEFT_WHITE", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();

            //rotate the bitmap by 180deg
            scrollButton = rotateBitmap180(scrollButton);
            int buttonHeightWidth = (width / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "RIGHT|SCROLL");
        }
        else if (componentName.equalsIgnoreCase("SHOW_PREPARED_BUTTON_RTL")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //fill bitmap with the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int greenColor = getBackgroundColor("SHOW_PREPARED_SCROLL");
            baseImageCanvas.drawColor(greenColor);

            //get the right arrow as a bitmap
            Drawable upArrow = getGraphicImage("SCROLL_RIGHT_WHITE", 0, 0, "", "");
            Bitmap scrollButton = ((BitmapDrawable) upArrow).getBitmap();
            int buttonHeightWidth = (width / 10) * 5;
            scrollButton = getScaledImage(buttonHeightWidth, buttonHeightWidth, scrollButton, true);

            returnValue = addBitmapToImage(baseImage, scrollButton, "RIGHT|SCROLL");
        }
        else if (componentName.equalsIgnoreCase("BUMP_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //set the bump color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int bumpColor = getBackgroundColor("BUMP_BUTTON");
            baseImageCanvas.drawColor(bumpColor);

            //get the font info
            Font font = this.getFont("BOLD", "BUMP_BUTTON");
            int textColor = getTextColor("BUMP_BUTTON");
            // getLiteral supplies the displayed wording. The 15 pixel font and the white text come
            // from the BUMP_BUTTON entries of getFont and getTextColor.
            returnValue = addTextToImage(baseImage, program.getLiteral("Bump"), font, textColor, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("RESET_BUMP_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //set the bump color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int bumpColor = getBackgroundColor("BUMP_BUTTON");
            baseImageCanvas.drawColor(bumpColor);

            //get the font info
            Font font = this.getFont("BOLD", "BUMP_BUTTON");
            int textColor = getTextColor("BUMP_BUTTON");
            returnValue = addTextToImage(baseImage, program.getLiteral("Recall"), font, textColor, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("NEW_INPREP_BUTTON")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //set the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int bumpColor = getBackgroundColor("NEW_INPREP_BUTTON");
            baseImageCanvas.drawColor(bumpColor);

            //get the font info
            Font font = this.getFont("BOLD", "NEW_INPREP_BUTTON");
            int textColor = getTextColor("NEW_INPREP_BUTTON");
            returnValue = addTextToImage(baseImage, program.getLiteral("In-Prep"), font, textColor, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("NEW_INPREP_BUTTON_CHECKED")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //set the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int bumpColor = getBackgroundColor("NEW_INPREP_BUTTON_CHECKED");
            baseImageCanvas.drawColor(bumpColor);

            //get the font info
            Font font = this.getFont("BOLD", "NEW_INPREP_BUTTON");
            int textColor = getTextColor("NEW_INPREP_BUTTON");
            returnValue = addTextToImage(baseImage, program.getLiteral("In-Prep"), font, textColor, "CENTER");
        }
        else if (componentName.equalsIgnoreCase("IN_PROGRESS_BACKGROUND")) {
            //create a new empty image that will serve as the base for the composite image
            Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

            //set the background color
            Canvas baseImageCanvas = new Canvas(baseImage);
            int whiteColor = Color.WHITE;
            baseImageCanvas.drawColor(whiteColor);

            //create a separate bitmap of the text surface only
            Bitmap textImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Font font = this.getFont("BOLDITALIC", "IN_PROGRESS_BACKGROUND");
            int textColor = getTextColor("IN_PROGRESS_BACKGROUND");
            textImage = addTextToImage(textImage, tag, font, textColor, "CENTER");

            //rotate the text by 45 degrees
            Matrix rotate = new Matrix();
            // -45 degrees turns the text counter-clockwise on screen, so it rises from left to
            // right.
            rotate.postRotate(-45);

            //create a new rotated bitmap based on the matrix above
            Bitmap rotatedBitmap = Bitmap.createBitmap(textImage, 0, 0, textImage.getWidth(), textImage.getHeight(), rotate, true);

            //now apply to the base image
            returnValue = addBitmapToImage(baseImage, rotatedBitmap, "CENTER");
            // Only the rotated copy is recycled, after it has been drawn into baseImage.
            rotatedBitmap.recycle();
        }

        //return to caller
        Drawable newImage = new BitmapDrawable(program.getActivity().getResources(), returnValue);
        // Every built component is offered to the cache under its name alone, without its size.
        // saveImage keeps the first entry for a key and does not replace it.
        saveImage(componentName, newImage);
        return newImage;
    }

    //public method for returning graphics drawable
    public Drawable getGraphicImage(String graphicName, int width, int height, String imageTag, String textColorVal) {
        //if no graphic name specified, exit
        if (graphicName == null || graphicName.isEmpty()) return null;

        //load the custom graphic by checking for the correct graphic name specified
        String imageName = graphicName;
        // The text colour stays transparent unless textColorVal names a colour.
        int imageColor = Color.TRANSPARENT;  //default color is transparent
        String imageText = imageTag;
        // componentSize is handed to getComponentDrawable as its size argument.
        int componentSize = 3;
        boolean useCompProvider = false;

        // Order matters. The contains checks match any name holding the substring,
        // case-sensitively, while equalsIgnoreCase ignores case. A name that matches nothing is
        // used unchanged as the resource and cache key.
        if (graphicName.equalsIgnoreCase("DASHED_LINE")) {
            imageName = "dashedline";
        }
        else if (graphicName.contains("SCROLL_DOWN_BLACK")) {
            imageName = "scroll_down_black";
        }
        else if (graphicName.contains("SCROLL_UP_BLACK")) {
            imageName = "scroll_up_black";
        }
        else if (graphicName.contains("SCROLL_LEFT_BLACK")) {
            imageName = "scroll_left_black";
        }
        else if (graphicName.contains("SCROLL_RIGHT_BLACK")) {
            imageName = "scroll_right_black";
        }
        else if (graphicName.contains("SCROLL_LEFT_WHITE")) {
            imageName = "scroll_left_white";
        }
        else if (graphicName.contains("SCROLL_RIGHT_WHITE")) {
            imageName = "scroll_right_white";
        }
        else if (graphicName.contains("LOGO_WITH_SUBTITLE")) {
            imageName = "accupos_with_subtitle";
        }
        else if (graphicName.equalsIgnoreCase("ORDER_FIRED")){
            imageName = "fire";
        }
        else if (graphicName.contains("SPLASH_LOGO")) {
            // An empty imageName together with useCompProvider routes the request to
            // getComponentDrawable.
            imageName = "";
            useCompProvider = true;
        }
        else if (graphicName.equalsIgnoreCase("SCROLL_UP_BUTTON") ||
                graphicName.equalsIgnoreCase("SCROLL_DOWN_BUTTON") ||
                graphicName.equalsIgnoreCase("SCROLL_LEFT_BUTTON") ||
                graphicName.equalsIgnoreCase("SCROLL_RIGHT_BUTTON") ||
                graphicName.equalsIgnoreCase("SHOW_PREPARED_LEFT_BUTTON") ||
                graphicName.equalsIgnoreCase("SHOW_PREPARED_RIGHT_BUTTON") ||
                graphicName.equalsIgnoreCase("SHOW_PREPARED_BUTTON_RTL") ||
                graphicName.equalsIgnoreCase("DIVIDER_LINE") ||
                graphicName.equalsIgnoreCase("BUMP_BUTTON") ||
                graphicName.equalsIgnoreCase("RESET_BUMP_BUTTON") ||
                graphicName.equalsIgnoreCase("NEW_INPREP_BUTTON") ||
                graphicName.equalsIgnoreCase("NEW_INPREP_BUTTON_CHECKED")) {
            imageName = "";
            componentSize = 1;
            useCompProvider = true;
        }
        else if (graphicName.contains("IN_PROGRESS_BACKGROUND")) {
            imageName = "";
            componentSize = 1;
            // The tag is replaced by the literal, so through this method IN_PROGRESS_BACKGROUND
            // always shows that text whatever imageTag was.
            imageText = program.getLiteral("In-Prep");
            useCompProvider = true;
        }

        //load the image using the image name specified
        Drawable finalImage = null;

        try {
            Bitmap wholeImage = null;

            //if no image name specified, then we are to create just the text
            if (imageName.isEmpty()) {
                if (useCompProvider) {
                    return getComponentDrawable(graphicName, width, height, componentSize, imageText);
                }
                else {
                    //create an empty drawable with the specified dimensions
                    if (width == 0 || height == 0){
                        width = 50;
                        height = 50;
                    }
                    wholeImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    wholeImage.eraseColor(Color.TRANSPARENT);
                    finalImage = new BitmapDrawable(program.getActivity().getResources(), wholeImage);
                }
            }
            else {
                //an image with the specified name needs to be loaded
                finalImage = getImage(imageName);

                //now, we need to scale the image depending on the width and height
                if (finalImage != null && finalImage instanceof BitmapDrawable) {
                    // getImage returns the instance held in the cache, so anything that draws on
                    // the bitmap must work on a copy or a scaled bitmap. A Canvas also needs a
                    // mutable bitmap.
                    Bitmap scaledImage = ((BitmapDrawable) finalImage).getBitmap();

                    //let's scale the image now if above was successful
                    if (width > 0 && height > 0) {
                        // Stretched to exactly width by height; the aspect ratio is not kept.
                        wholeImage = getScaledImage(width, height, scaledImage);
                        finalImage = new BitmapDrawable(program.getActivity().getResources(), wholeImage);
                    } else {
                        //if no scaling was needed, let's return at least a mutable drawable
                        wholeImage = ((BitmapDrawable) finalImage).getBitmap().copy(Config.ARGB_8888, true);
                    }
                }
                //include the instance of nine patch drawable as well
                else if (finalImage != null && finalImage instanceof NinePatchDrawable) {
                    //if scaling was specified, we convert the nine patch to a bitmap drawable
                    if (width > 0 && height > 0) {
                        // A nine-patch has no single bitmap. Drawing it into a bitmap of the
                        // requested size stretches it by its patch rules. Without a size it is
                        // returned as a nine-patch.
                        wholeImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(wholeImage);
                        finalImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        finalImage.draw(canvas);
                        finalImage = new BitmapDrawable(program.getActivity().getResources(), wholeImage);
                    }
                }
            }

            //now, let's add the text specified, if any
            if (imageText != null && !imageText.isEmpty()) {
                //set the text color as well
                if (textColorVal != null && !textColorVal.isEmpty()) {
                    imageColor = translateColor(textColorVal);
                }

                //if we need to use a bitmap object of the drawable instead, let's do so
                if (wholeImage == null && finalImage != null && finalImage instanceof BitmapDrawable) {
                    // Copied for the same reason as above: the cached bitmap must not be drawn on.
                    wholeImage = ((BitmapDrawable) finalImage).getBitmap().copy(Config.ARGB_8888, true);
                } else if (wholeImage == null && finalImage != null && finalImage instanceof NinePatchDrawable) {
                    wholeImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(wholeImage);
                    finalImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    finalImage.draw(canvas);
                }

                //get the image with the text added already
                wholeImage = addTextToImage(wholeImage, imageText, getFont("NORMAL", ""), imageColor, 0, 0);
            }

            //wrap the resulting bitmap, if any, in a new drawable
            if (wholeImage != null) finalImage = new BitmapDrawable(program.getActivity().getResources(), wholeImage);

            //return a drawable created from a scaled bitmap
            if (finalImage == null) return null;
            else {
                return finalImage;
            }
        }
        catch (Exception e) {
            //log the error
            program.raiseException(e);
            // On any exception, whatever drawable was built so far is returned, possibly null.
            return finalImage;
        }
    }

    //public method for rotating a bitmap by 180 degrees
    public Bitmap rotateBitmap180(Bitmap source){
        //rotate the bitmap by 180deg
        Matrix rotate = new Matrix();
        // Returns a new bitmap of the same size; source is left as it was.
        rotate.postRotate(180);

        //create a new rotated bitmap based on the matrix above
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true);

        return rotatedBitmap;
    }

    //public method for converting color names to android.graphics int color type
    public int translateColor(String colorName){
        // Names are matched ignoring case. An unknown name gives transparent, and a null name
        // throws.
        int finalColor = Color.TRANSPARENT;
        if (colorName.equalsIgnoreCase("lightBlack")){
            finalColor = Color.rgb(43, 43, 43);
        }
        else if (colorName.equalsIgnoreCase("lightGray")){
            finalColor = Color.rgb(204, 204, 204);
        }
        else if (colorName.equalsIgnoreCase("lightWhite")){
            finalColor = Color.rgb(245, 245, 245);
        }
        else if (colorName.equalsIgnoreCase("lightYellow")){
            finalColor = Color.rgb(255, 245, 143);
        }
        else if (colorName.equalsIgnoreCase("lightBlue")){
            finalColor = Color.rgb(160, 200, 240);
        }
        else if (colorName.equalsIgnoreCase("white")){
            finalColor = Color.rgb(255, 255, 255);
        }
        else if (colorName.equalsIgnoreCase("black")){
            finalColor = Color.rgb(0, 0, 0);
        }
        else if (colorName.equalsIgnoreCase("gray")){
            finalColor = Color.rgb(170, 170, 170);
        }
        else if (colorName.equalsIgnoreCase("maroon")){
            finalColor = Color.rgb(153, 0, 0);
        }
        else if (colorName.equalsIgnoreCase("red")){
            finalColor = Color.rgb(255, 0, 0);
        }
        else if (colorName.equalsIgnoreCase("blue")){
            finalColor = Color.rgb(0, 0, 255);
        }
        else if (colorName.equalsIgnoreCase("magenta")){
            finalColor = Color.rgb(240, 0, 240);
        }
        else if (colorName.equalsIgnoreCase("darkPurple")){
            finalColor = Color.rgb(58, 0, 62);
        }
        else if (colorName.equalsIgnoreCase("green")){
            finalColor = Color.rgb(0, 255, 0);
        }
        else if (colorName.equalsIgnoreCase("darkBlue")){
            finalColor = Color.rgb(0, 0, 102);
        }
        else if (colorName.equalsIgnoreCase("mediumBlue")){
            finalColor = Color.rgb(0, 102, 153);
        }
        else if (colorName.equalsIgnoreCase("brown")){
            finalColor = Color.rgb(153, 102, 0);
        }
        else if (colorName.equalsIgnoreCase("olive")){
            finalColor = Color.rgb(153, 204, 0);
        }
        else if (colorName.equalsIgnoreCase("darkOlive")){
            finalColor = Color.rgb(153, 153, 102);
        }
        else if (colorName.equalsIgnoreCase("purple")){
            finalColor = Color.rgb(153, 51, 204);
        }
        else if (colorName.equalsIgnoreCase("lightBrown")){
            finalColor = Color.rgb(204, 102, 51);
        }
        else if (colorName.equalsIgnoreCase("lightPink")){
            finalColor = Color.rgb(204, 153, 153);
        }
        else if (colorName.equalsIgnoreCase("yellow")){
            finalColor = Color.rgb(255, 255, 0);
        }
        else if (colorName.equalsIgnoreCase("darkGreen")){
            finalColor = Color.rgb(0, 51, 0);
        }
        else if (colorName.equalsIgnoreCase("darkGray")){
            finalColor = Color.rgb(102, 102, 102);
        }

        return finalColor;
    }

    /**
     * Splash image: a white width by height bitmap with the logo-with-subtitle graphic centred,
     * fitted within 70% of each side.
     */
    private Bitmap getSplashScreenLogo(int width, int height){
        //create a new empty image that will serve as the base for the composite image
        Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        baseImage.eraseColor(Color.WHITE);

        //get the logo to use for the splash screen
        Drawable splashLogo = getGraphicImage("LOGO_WITH_SUBTITLE", 0, 0, "", "");
        Bitmap finalLogo = ((BitmapDrawable)splashLogo).getBitmap();

        //scale the logo to 70% of width and height of the base image
        finalLogo = getScaledImage(baseImage.getWidth() / 10 * 7, baseImage.getHeight() / 10 * 7, finalLogo, true);
        splashLogo = new BitmapDrawable(program.getActivity().getResources(), finalLogo);

        //add the logo on top of the base image we created
        Bitmap returnValue = addBitmapToImage(baseImage, ((BitmapDrawable) splashLogo).getBitmap(), "CENTER");

        return returnValue;
    }

    /**
     * A rounded button in backgroundColor with a check mark drawn at gravity. isRisa picks the
     * CHECK_MARK_ISRA graphic, otherwise CHECK_MARK is used. sizeFactor is the padding divisor of
     * getRoundedSquareBitmap and must be non-zero when drawBorder is true.
     */
    private Bitmap getAcceptButton(int width, int height, int sizeFactor, int backgroundColor, boolean isRisa, float height1, boolean circleShaped, boolean drawBorder, String gravity, int buttonValue){
        Drawable greenCheckMark;
        Bitmap returnValue;

        if (isRisa){
            int imageHeightWidth = (height / 4) * 3;
            greenCheckMark = getGraphicImage("CHECK_MARK_ISRA", imageHeightWidth, imageHeightWidth, "", "");
        }
        else{
            int imageHeightWidth = (height / 3);
            greenCheckMark = getGraphicImage("CHECK_MARK", imageHeightWidth, imageHeightWidth, "", "");
        }

        Bitmap baseImage = getRoundedSquareBitmap(width, height, height1, circleShaped, backgroundColor, backgroundColor, sizeFactor, drawBorder);

        //scale the green checkmark drawable
        int imageHeightWidth = buttonValue;
        // The mark is stretched to buttonValue square here, so the size requested from
        // getGraphicImage only affects the intermediate bitmap.
        Bitmap final_check_mark = getScaledImage(imageHeightWidth, imageHeightWidth, ((BitmapDrawable)greenCheckMark).getBitmap());

        //add the check mark image
        try{
            returnValue = addBitmapToImage(baseImage, final_check_mark, gravity);
        }
        catch(Exception ex){
            //fall back to the image without the check mark
            returnValue = baseImage;
        }

        return returnValue;
    }

    /**
     * Like getAcceptButton, but with a white fill, a backgroundColor border and the green check
     * mark graphic.
     */
    private Bitmap getGreenAcceptButton(int width, int height, int sizeFactor, int backgroundColor, float height1, boolean circleShaped, boolean drawBorder, String gravity, int buttonValue){
        int imageHeightWidth = (height / 4) * 3;
        Drawable greenCheckMark = getGraphicImage("CHECK_MARK_ISRA_GREEN", imageHeightWidth, imageHeightWidth, "", "");
        int whiteColor = Color.parseColor("#ffffff");
        Bitmap baseImage = getRoundedSquareBitmap(width, height, height1, circleShaped, backgroundColor, whiteColor, sizeFactor, drawBorder);

        //scale the green checkmark drawable
        imageHeightWidth = buttonValue;
        Bitmap final_check_mark = getScaledImage(imageHeightWidth, imageHeightWidth, ((BitmapDrawable)greenCheckMark).getBitmap());

        //add the check mark image
        Bitmap returnValue;
        try{
            returnValue = addBitmapToImage(baseImage, final_check_mark, gravity);
        }
        catch(Exception ex){
            //fall back to the image without the check mark
            returnValue = baseImage;
        }

        return returnValue;
    }

    /**
     * A rounded background whose border uses fontColor. drawBorder chooses the rounded corners,
     * and padding is always off.
     */
    private Bitmap getBackgroundWithClose(int width, int height, int sizeFactor, int backgroundColor, int fontColor, float height1, boolean drawBorder){
        Bitmap baseImage = getRoundedSquareBitmap(width, height, height1, drawBorder, fontColor, backgroundColor, sizeFactor, false);
        Font fontInfo;
        int textColor = Color.TRANSPARENT;

        try{
            //create the font needed
            fontInfo = getFont("NORMAL", "MEDIUM");

            //set the text color
            textColor = getTextColor("CancelScreenText");
        }
        catch(Exception ex){
        }

        return baseImage;
    }

    /**
     * The 3 pixel stroke is centred on the bitmap edge, so only its inner half, about 1.5 pixels,
     * is visible.
     */
    private Drawable getSquareDrawableWithBorder(int width, int height, int fillColor, int borderColor){
        //create a new empty image that will serve as the base for the composite image
        Bitmap baseImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);

        //fill bitmap with specified color
        baseImage.eraseColor(fillColor);

        //draw a rectangular border
        RectF loc = new RectF(0, 0, width, height);
        Canvas canvas = new Canvas(baseImage);
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.STROKE);
        pt.setColor(borderColor);
        pt.setStrokeWidth(3);
        pt.setAntiAlias(true);
        canvas.drawRect(loc, pt);

        //return to caller
        return new BitmapDrawable(program.getActivity().getResources(), baseImage);
    }

    //public method for returning the pressed state of a drawable
    public Drawable getPressedState(String key, Drawable orig, boolean isPressed) {
        //let's do a tint first, of the dull variety
        Bitmap retValue = null;
        Drawable finalValue = null;
        boolean addToCache = false;

        //return an existing pressed state if any
        try{
            // Cached under key, so key must differ from the key of the original image; otherwise
            // the original is returned here.
            finalValue = images.get(key);
        }
        catch (Exception e){
            program.raiseException(e);
        }
        if (finalValue != null) return finalValue;

        //create a pressed state image entry
        try{
            if (orig != null && orig instanceof BitmapDrawable){
                retValue = ((BitmapDrawable)orig).getBitmap();
            }
            else if (orig != null && orig instanceof NinePatchDrawable){
                // For a nine-patch only an empty bitmap of its intrinsic size is made; the patch
                // itself is not drawn into it.
                retValue = Bitmap.createBitmap(orig.getIntrinsicWidth(), orig.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }

            //now, add the tint color to the image
            retValue = tintImage(retValue, isPressed);

            //create a drawable from the bitmap
            finalValue = new BitmapDrawable(program.getActivity().getResources(), retValue);

            // Reached only when tinting succeeded. A null or unsupported orig makes tintImage
            // throw, and the method then returns null without caching.
            addToCache = true;
        }
        catch(Exception ex){
            program.raiseException(ex);
        }

        //add to cache if any
        try{
            if (addToCache) saveImage(key, finalValue);
        }
        catch(Exception ex){
            program.raiseException(ex);
        }

        //return the final value to the caller
        return finalValue;
    }

    //public method for tinting an image
    public Bitmap tintImage(Bitmap bitmap, boolean isLight) {
        //at this point, we use a new drawable to take effect the color tint
        //convert to a gray scale first
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        ColorMatrix scale = new ColorMatrix();

        //light the image
        if (isLight) {
            // Light: the grey at 85% and alpha at 20%, so a pixel (200, 100, 50, 255) becomes
            // about (100, 100, 100, 51).
            scale.setScale(0.85f, 0.85f, 0.85f, 0.2f);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)); 
        }
        else{
            // Pressed: the grey at 85% with alpha unchanged, which darkens each pixel.
            scale.setScale(0.85f, 0.85f, 0.85f, 1.0f);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        }
        matrix.postConcat(scale);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        // The result is a new bitmap of the same size; the input is not modified.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    //public method for returning the font info
    public Font getFont(String fStyle, String fSize) {
        //look for a current system installed typeface
        Typeface useFont = normalTypeface;
        String fontSuffix = "";
        int styleFlag = Typeface.NORMAL;

        // Style names are matched ignoring case. Anything other than BOLD, ITALIC or BOLDITALIC
        // gives the normal style and no file suffix.
        if (fStyle.compareToIgnoreCase("BOLD") == 0) {
            useFont = boldTypeface;
            styleFlag = Typeface.BOLD;
            fontSuffix = "bd";
        }

        if (fStyle.compareToIgnoreCase("ITALIC") == 0) {
            useFont = italicTypeface;
            styleFlag = Typeface.ITALIC;
            fontSuffix = "i";
        }

        if (fStyle.compareToIgnoreCase("BOLDITALIC") == 0) {
            useFont = boldItalicTypeface;
            styleFlag = Typeface.BOLD_ITALIC;
            fontSuffix = "bi";
        }

        //now, modify the font name with the correct suffix of bold, italic, etc.
        String localFontName = fontName + fontSuffix;

        //if we don't have an installed typeface, we use the font in the assets folder
        if (useFont == null) {
            // While the chosen typeface field is null, the font is created on every call, and
            // fontName, set from configFontName in initialize, must not be null. A name with the
            // android: prefix, checked ignoring case, asks the system for the family after the
            // 8-character prefix in the style asked for: android:serif gives serif. The prefix
            // must lead the name for substring(8) to cut it off.
            if (fontName.toLowerCase().contains("android:")) {
                useFont = Typeface.create(fontName.substring(8), styleFlag);
            } else {
                localFontName += ".ttf";
                try {
                    // Asset names are lowercased, so font Assistant in BOLD loads assistantbd.ttf.
                    // If that asset cannot be opened, the unsuffixed name is requested from the
                    // system with the style flag instead.
                    useFont = Typeface.createFromAsset(program.getAssets(), localFontName.toLowerCase());
                } catch (Exception e) {
                    useFont = Typeface.create(fontName, styleFlag);
                }
            }
        }

        //set the size for the specified size constant
        float outSize = defaultFontSize; 

        // An unknown size name falls back to defaultFontSize.
        if (fSize.compareToIgnoreCase("SMALL") == 0) {
            outSize = smallFontSize;  
        }
        else if (fSize.compareToIgnoreCase("MEDIUM") == 0) {
            outSize = mediumFontSize; 
        }
        else if (fSize.compareToIgnoreCase("MEDIUMHEADING") == 0) {
            outSize = mediumHeadingFontSize;
        }
        else if (fSize.compareToIgnoreCase("MEDIUMLARGE") == 0) {
            outSize = mediumLargeFontSize;
        }
        else if (fSize.compareToIgnoreCase("LARGE") == 0) {
            outSize = largeFontSize; 
        }
        else if (fSize.compareToIgnoreCase("EXTRALARGE") == 0) {
            outSize = extraLargeFontSize; 
        }
        else if (fSize.compareToIgnoreCase("ORDER_PANEL_HEADING") == 0 || fSize.compareToIgnoreCase("ORDER_PANEL_LINEITEMS") == 0) {
            // The element sizes from here down are fixed pixel values, neither set from settings
            // nor scaled by density; FontSizePercent still applies to them.
            outSize = 24;
        }
        else if (fSize.compareToIgnoreCase("BUMP_BUTTON") == 0 || fSize.compareToIgnoreCase("NEW_INPREP_BUTTON") == 0 || fSize.compareToIgnoreCase("LOGIN_COPYRIGHT") == 0) {
            outSize = 15;
        }
        else if (fSize.compareToIgnoreCase("WAITING_ON_ORDERS") == 0) {
            outSize = 70;
        }
        else if (fSize.compareToIgnoreCase("IN_PROGRESS_BACKGROUND") == 0) {
            outSize = 75;
        }

        //now, let's adjust the font size based on the fontSizePercent value
        float useSize = outSize;
        if (fontSizePercent != 0) {
            // Example: LARGE at 35 with FontSizePercent 120 gives 42.
            useSize = outSize * fontSizePercent;
        }

        //create a font object out of it and return to caller
        Font outputValue = new Font(useFont, useSize);
        return outputValue;
    }

    //public method for returning the text color for the specified element
    public int getTextColor(String colorName) {
        // Each check is independent and at most one can match. An unknown name gives transparent,
        // so text in that colour draws nothing.
        int colorInt = Color.TRANSPARENT;

        if (colorName.equalsIgnoreCase("BUMP_BUTTON")){
            colorInt = Color.parseColor("#FFFFFF");
        }

        if (colorName.equalsIgnoreCase("NEW_INPREP_BUTTON")){
            colorInt = Color.parseColor("#FFFFFF");
        }

        //green color for choices
        if (colorName.equalsIgnoreCase("CHOICES_TEXT")){
            colorInt = Color.parseColor("#086B0A");
        }

        if (colorName.equalsIgnoreCase("NORMAL_LINEITEM_TEXT")){
            colorInt = Color.parseColor("#000000");
        }

        if (colorName.equalsIgnoreCase("COMPLETED_LINEITEM_TEXT")){
            colorInt = Color.parseColor("#d4d4d4");
        }

        if (colorName.equalsIgnoreCase("WAITING_ON_ORDERS")){
            colorInt = Color.parseColor("#d4d4d4");
        }

        if (colorName.equalsIgnoreCase("IN_PROGRESS_BACKGROUND")){
            colorInt = Color.parseColor("#d4d4d4");
        }
        return colorInt;
    }

    //public method that returns the background color for the specified element
    public int getBackgroundColor(String colorName) {
        // Each check is independent and at most one can match; an unknown name gives transparent.
        int colorInt = Color.TRANSPARENT;

        if (colorName.equalsIgnoreCase("DISPLAY_HEADER_GREEN")) {
            colorInt = Color.parseColor("#086B0A");
        }

        if (colorName.equalsIgnoreCase("DISPLAY_HEADER_YELLOW")) {
            colorInt = Color.parseColor("#FF8307");
        }

        if (colorName.equalsIgnoreCase("DISPLAY_HEADER_RED")) {
            colorInt = Color.parseColor("#EA3232");
        }

        if (colorName.equalsIgnoreCase("DISPLAY_HEADER_COMPLETED")){
            colorInt = Color.parseColor("#d4d4d4");
        }
        if (colorName.equalsIgnoreCase("BUMP_BUTTON")){
            colorInt = Color.parseColor("#3854A4");
        }

        if (colorName.equalsIgnoreCase("NEW_INPREP_BUTTON")){
            colorInt = Color.parseColor("#CCCCCC");
        }

        if (colorName.equalsIgnoreCase("NEW_INPREP_BUTTON_CHECKED")){
            colorInt = Color.parseColor("#086B0A");
        }

        if (colorName.equalsIgnoreCase("MONITOR_BACKGROUND")){
            colorInt = Color.parseColor("#FFFFFF");
        }

        if (colorName.equalsIgnoreCase("SHOW_PREPARED_SCROLL")){
            colorInt = Color.parseColor("#a0a0a0");
        }

        if (colorName.equalsIgnoreCase("SCROLL_BUTTON_BACKGROUND")){
            colorInt = Color.parseColor("#CCCCCC");
        }

        if (colorName.equalsIgnoreCase("LEFT_RIGHT_SCROLL_BUTTON_BACKGROUND")){
            colorInt = Color.parseColor("#27B848");
        }

        if (colorName.equalsIgnoreCase("SUMMARY_BACKGROUND")){
            colorInt = Color.parseColor("#29343A");
        }

        if (colorName.equalsIgnoreCase("SUMMARY_CATEGORY_BACKGROUND")){
            colorInt = Color.parseColor("#2E3D44");
        }

        return colorInt;
    }

    //public method for getting height with details
    public int getBitMapHeight(Bitmap bitmap){
        // Returns the plain bitmap height when the centre pixel is translucent. Otherwise it adds
        // the number of translucent pixels in the upper half of the centre column, so the result
        // is never below the real height. For example, a 100 pixel high bitmap whose centre column
        // has 10 transparent pixels above its middle gives 110. Callers that centre against this
        // value therefore place content lower on images with a transparent top margin.
        int returnValue = 0;

        if (bitmap == null) return 0;
        returnValue = bitmap.getHeight();

        //now, detect where the actual bottom of the image is
        if (bitmap == null) return 0;
        int width = bitmap.getWidth();
        if (width <= 0) return 0;

        int pixelValue;
        int startX = (width / 2);
        int startY = bitmap.getHeight() / 2;
        pixelValue = bitmap.getPixel(startX, startY);

        boolean isTranslucent = Color.alpha(pixelValue) < 255;
        if (isTranslucent) return returnValue;

        //the area at the center is not translucent, let's get the height
        int returnHeight = 0;

        //let's get the whole height now
        for (int i = 0; i < startY;i++) {
            pixelValue = bitmap.getPixel(startX, i);
            isTranslucent = Color.alpha(pixelValue) < 255;
            if (isTranslucent){
                returnHeight++;
            }
        }

        //combine with the original image
        returnValue = (returnValue + returnHeight);

        return returnValue;
    }

    //method for adding a bitmap image to another bitmap image
    private Bitmap addBitmapToImage(Bitmap desImage, Bitmap srcImage, String alignment) {
        //set the paint parameters
        int x = 0;
        int y = 0;

        // define a paint instance to describe the paint in detail
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Draws srcImage into desImage in place and returns desImage itself, so desImage must be
        // mutable. An alignment not listed leaves the source at the top-left corner. Negative
        // offsets are allowed and clip the source.
        int d_width = desImage.getWidth() / 2;
        int d_height = desImage.getHeight() / 2;
        int s_width = srcImage.getWidth() / 2;
        int s_height = srcImage.getHeight() / 2;
        // Alignment names are matched ignoring case. Example for RIGHT|SCROLL with a 100 by 80
        // base and a 50 by 50 arrow: x = 100 - 50 - 4 = 46, y = 40 - 25 = 15. LEFT|SCROLL puts x
        // at 100 / 20 = 5.
        if (alignment.equalsIgnoreCase("RIGHT")) {
            //align the src image to the right corner of the des image
            x = desImage.getWidth() - srcImage.getWidth();
        }
        else if (alignment.equalsIgnoreCase("RIGHT|CENTER")) {
            x = desImage.getWidth() - srcImage.getWidth();
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("RIGHTPADDED|CENTER")) {
            x = desImage.getWidth() - srcImage.getWidth() - (desImage.getHeight() / 8);
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("RIGHTPADDED|CENTER|PADOFFSET")) {
            x = desImage.getWidth() - srcImage.getWidth() - (desImage.getHeight() / 8) - (desImage.getWidth() / 16);
            y = d_height - s_height;
        }else if (alignment.equalsIgnoreCase("RIGHTPADDEDWITHPREPAD|CENTER")) {
            x = desImage.getWidth() - srcImage.getWidth() - (desImage.getWidth() / 15);
            y = d_height - s_height;
        }else if (alignment.equalsIgnoreCase("RIGHT|ALIGN")) {
            x = desImage.getWidth() - srcImage.getWidth();
        }
        else if (alignment.equalsIgnoreCase("RIGHT|BOTTOM")) {
            //align the src image to the right bottom corner of the desImage
            x = desImage.getWidth() - srcImage.getWidth();
            // getBitMapHeight can exceed the real height, which places the source lower than the
            // bottom edge alone would.
            y = getBitMapHeight(desImage) - srcImage.getHeight();

            //now, subtract quarter of the image height
            y = y - (srcImage.getHeight() / 4);
        }
        else if (alignment.equalsIgnoreCase("RIGHT|TOP|RADIUSOFFSET")) {
            //align the src image to the right top corner
            x = desImage.getWidth() - srcImage.getWidth() - (srcImage.getWidth() / 2);
            y = d_height - s_height - (desImage.getHeight()/7);

            //at this point, we need to add the radius offset
            y = y + (desImage.getHeight() / 16);

            x = x - (desImage.getHeight() / 8);
        }
        else if (alignment.equalsIgnoreCase("RIGHT|INFO|BOTTOM")) {
            //align the src image to the right bottom corner of the desImage
            x = desImage.getWidth() - (desImage.getHeight()/8) - (srcImage.getWidth() / 4) - srcImage.getWidth() ;
            y = getBitMapHeight(desImage) - srcImage.getHeight();

            //now, subtract quarter of the image height
            y = y - (srcImage.getHeight() / 4);
        }
        else if (alignment.equalsIgnoreCase("RIGHT|SCROLL")) {
            //align the src image to the right side of the desImage, vertically centered
            x = desImage.getWidth() - srcImage.getWidth() - (desImage.getHeight() / 20);
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("CENTER")) {
            x = d_width - s_width;
            y = d_height - s_height;
        }
        else if(alignment.equalsIgnoreCase("CENTER|TOP")){
            // This places the source flush with the right and bottom edges.
            x = (desImage.getWidth() - srcImage.getWidth());
            y = desImage.getHeight()-srcImage.getHeight();
        }else if(alignment.equalsIgnoreCase("RIGHTPADDEDWITHPREPAD|TOP")){
            x = desImage.getWidth() - srcImage.getWidth() - (desImage.getWidth() / 15);
            y = desImage.getHeight()-srcImage.getHeight();
        }
        else if(alignment.equalsIgnoreCase("CENTER|TOP|RADIUSOFFSET")){
            x  = (d_width - s_width);
            y = d_height - s_height - (desImage.getHeight()/7);

            //at this point, we need to add the radius offset
            y = (y + (desImage.getHeight() / 16));
        }
        else if(alignment.equalsIgnoreCase("LEFT|TOP|RADIUSOFFSET")){
            x  = (desImage.getHeight()/8) + (srcImage.getWidth() / 2);
            y = d_height - s_height - (desImage.getHeight()/7);

            //at this point, we need to add the radius offset
            y = (y + (desImage.getHeight() / 16));
        }
        else if(alignment.equalsIgnoreCase("CENTER|BOTTOM")){
            x = (d_width - s_width);
            y = getBitMapHeight(desImage) - srcImage.getHeight();
        }
        else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|RADIUSOFFSET")){
            x = (d_width - s_width);
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getWidth()/4);
        }
        else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|PADOFFSET")){
            x = (d_width - s_width);
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getHeight()/10);
        }
        else if(alignment.equalsIgnoreCase("CENTER|BOTTOMPADDED")){
            x = (d_width - s_width);
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getHeight()/10) * 4;
        }
        else if(alignment.equalsIgnoreCase("CENTER|BOTTOM|BUTTONOFFSET")){
            x = (d_width - s_width);
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getHeight()/20) * 9;
        }
        else if (alignment.equalsIgnoreCase("LEFT")) {
            //align the src image to the left side
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("LEFT|CENTER")) {
            //align the src image to the left bottom side
            x = (desImage.getWidth() / 2) - srcImage.getWidth();
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getHeight()/10) * 4;
        }
        else if (alignment.equalsIgnoreCase("LEFT|CENTER|BUTTONOFFSET")) {
            //align the src image to the left bottom side
            x = (desImage.getWidth() / 2) - srcImage.getWidth();
            y = (desImage.getHeight() - srcImage.getHeight()) - (desImage.getHeight()/20) * 9;
        }
        else if (alignment.equalsIgnoreCase("LEFT|ALIGN|CENTER")) {
            //align the src image to the left side, vertically centered
            x = (desImage.getWidth() / 2) - srcImage.getWidth();
            // Moves left by a third of the gap between the source and the middle. A 300 wide base
            // and a 60 wide source give a gap of 90, then x = 90 - 30 = 60.
            x = x - ((desImage.getWidth() / 2) - srcImage.getWidth()) / 3;
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("LEFT|ALIGN")) {
            //align the src image to the top left corner
            x = 0;
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("LEFT|SCROLL")) {
            //align the src image to the left side, vertically centered
            x = (desImage.getWidth() / 20);
            y = d_height - s_height;

        }
        else if (alignment.equalsIgnoreCase("LEFT|CENTER|PADOFFSET")) {
            //align the src image to the left side, vertically centered
            x = ((desImage.getHeight()/8) / 2);
            y = d_height - s_height;
        }

        else if (alignment.equalsIgnoreCase("LEFTPADDED|CENTER")) {
            //align the src image to the left side, vertically centered
            x = (desImage.getHeight()/8);
            y = d_height - s_height;
        }


        else if (alignment.equalsIgnoreCase("LEFT|BOTTOM")) {
            //align the src image to the left bottom side
            x = (desImage.getHeight()/8);
            y = getBitMapHeight(desImage) - srcImage.getHeight();

            //now, subtract quarter of the image height
            y = y - (srcImage.getHeight() / 4);
        }

        else if (alignment.equalsIgnoreCase("LEFT|INFO|BOTTOM")) {
            //align the src image to the left bottom side
            x = (desImage.getHeight()/8) + (srcImage.getWidth() / 4);
            y = getBitMapHeight(desImage) - srcImage.getHeight();

            //now, subtract quarter of the image height
            y = y - (srcImage.getHeight() / 4);
        }

        //draw the source image at the computed position
        Canvas canvas = new Canvas(desImage);
        // Density 0 (Bitmap.DENSITY_NONE) stops the canvas from scaling srcImage by the ratio of
        // bitmap densities. The source is then drawn at its pixel size, and the offsets above stay
        // in pixels.
        canvas.setDensity(0);
        canvas.drawBitmap(srcImage, x, y, paint);
        return desImage;
    }

    //method for adding bitmap to other bitmap, with a y-offset parameter
    private Bitmap addBitmapToImage(Bitmap desImage, Bitmap srcImage, int yHeight) {
        return addBitmapToImage(desImage, srcImage, 0, yHeight);
    }

    //method for adding bitmap to other bitmap, with x and y offset parameters
    private Bitmap addBitmapToImage(Bitmap desImage, Bitmap srcImage, int xWidth, int yHeight){
        // An xWidth of 0, or a yHeight of 0 or less, centres on that axis, vertically against
        // getBitMapHeight, so a literal 0 offset cannot be requested. Errors are reported and
        // desImage is returned as it stands.
        try {
            // Set the paint parameters
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            int d_width = desImage.getWidth() / 2;
            int d_height = getBitMapHeight(desImage) / 2;
            int s_width = srcImage.getWidth() / 2;
            int s_height = srcImage.getHeight() / 2;

            // Center the source image when no offset is given
            if (xWidth == 0) xWidth = d_width - s_width;
            if (yHeight <= 0) yHeight = d_height - s_height;

            // Draw the source image on top of the destination image
            Canvas canvas = new Canvas(desImage);
            canvas.drawBitmap(srcImage, xWidth, yHeight, paint);
        }
        catch (Exception e){
            program.raiseException(e);
        }

        return desImage;
    }

    //method for drawing text on top of the bitmap.
    private Bitmap addTextToImage(Bitmap desImage, String textValue, Font selectedFont, int textColor, String alignment) {
        //set the paint parameters
        int x = 0;
        int y = 0;

        //define a paint instance to describe the paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // selectedFont must not be null here, since it is read directly below; the offset version
        // returns null for it instead.
        int d_width = desImage.getWidth() / 2;
        int d_height = getBitMapHeight(desImage) / 2;
        // get a reference to a rectangle with the dimensions of the font used to write the text
        Rect bounds = new Rect();
        Rect bounds2 = new Rect();
        Rect bounds3 = new Rect();

        paint.setTypeface(selectedFont.typeface);
        paint.setTextSize(selectedFont.size);

        /* resolve which rect describes the text being added */
        paint.getTextBounds(textValue, 0, textValue.length(), bounds);
        paint.getTextBounds("AbCdEfGhIjK", 0, "AbCdEfGhIjK".length(), bounds2);
        paint.getTextBounds("x", 0, "x".length(), bounds3);
        int s_width = bounds.width() / 2;
        int s_height = bounds.height() / 2;

        int toppadding = 0;

        // For multi-line text toppadding is the measured height times the line count, plus half
        // the height: height 40 and 2 lines give 80 + 20 = 100.
        if (textValue.contains("\n")){
            String[] arg = textValue.split("\n");
            toppadding = ((bounds.height() * arg.length));
            toppadding += (bounds.height() / 2); //plus offset based on height of text
        }
        else{
            toppadding = bounds.height();
        }

        int diff = 0;
        try{
            int ttpd = (desImage.getHeight());
            int ttp = getBitMapHeight(desImage);

            // diff is half of how far getBitMapHeight exceeds the real height, so 110 against 100
            // gives 5. Only CENTER|BOTTOMPADDED uses it.
            if (ttp > ttpd){
                int applyOffset = ((ttp - ttpd));
                diff = applyOffset / 2; //apply 1/2 offset
            }
        }
        catch (Exception ex){
            diff = 0;
        }
        //align the text on this text
        if (alignment.equalsIgnoreCase("RIGHT")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth() - bounds.width();
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|ALIGN")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth() - bounds.width();
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|CLOSE")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth()- (s_width * 6);
            y = 0;
            y = ((s_height / 2) * 5);
        }
        else if (alignment.equalsIgnoreCase("RIGHT|BOTTOM")) {
            //align the text to the right bottom corner of the desImage
            x = desImage.getWidth() - bounds.width();
            y = getBitMapHeight(desImage) - bounds.height();
        }
        else if (alignment.equalsIgnoreCase("RIGHT|TOP")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth() - bounds.width();
            y = 0;
            y = (s_height) + y;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|CENTER")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth() - bounds.width();
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|CENTER|BOTTOMPADDED")) {
            //align the text to the right of the center of the desImage
            x = desImage.getWidth() / 2 + (bounds3.width() * 2);
            y = getBitMapHeight(desImage) - (desImage.getHeight()/3) + s_height;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|ALIGN|CENTER")) {
            //align the text to the right corner of the desImage
            x = desImage.getWidth() - bounds.width() - (desImage.getWidth()/2 - (bounds.width()));
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|ALIGN|TOPCENTER")) {
            //align the text to the right of the center of the desImage
            x = desImage.getWidth() / 2 + bounds3.width();
            y = (desImage.getHeight() / 2) - toppadding;
        }
        else if (alignment.equalsIgnoreCase("RIGHT|ALIGN|TOPCENTER|OFFSET")) {
            //align the text to the right of the center of the desImage
            x = desImage.getWidth() / 2 + bounds3.width();
            y = (desImage.getHeight() / 2) - toppadding - (toppadding / 4);
        }
        else if (alignment.equalsIgnoreCase("CENTER")) {
            // CENTER measures with a StaticLayout, which includes line spacing, and centres on the
            // real bitmap height rather than getBitMapHeight.
            TextPaint PrintPaint = new TextPaint(paint);
            PrintPaint.setTextAlign(Paint.Align.LEFT);
            PrintPaint.setTypeface(selectedFont.typeface);
            PrintPaint.setTextSize(selectedFont.size);

            float desiredWidth = StaticLayout.getDesiredWidth(textValue, PrintPaint);
            StaticLayout staticLayout = new StaticLayout(textValue, PrintPaint, Math.round(desiredWidth), Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            int d_height1 = staticLayout.getHeight() / 2;
            int d_width1 = staticLayout.getWidth() / 2;

            x = d_width - d_width1;
            y = (desImage.getHeight() / 2) - d_height1;
        }
        else if (alignment.equalsIgnoreCase("CENTER|LEFT|RADIUSOFFSET")) {
            TextPaint PrintPaint = new TextPaint(paint);
            PrintPaint.setTextAlign(Paint.Align.LEFT);
            PrintPaint.setTypeface(selectedFont.typeface);
            PrintPaint.setTextSize(selectedFont.size);

            float desiredWidth = StaticLayout.getDesiredWidth(textValue, PrintPaint);
            StaticLayout staticLayout = new StaticLayout(textValue, PrintPaint, Math.round(desiredWidth), Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            int d_height1 = staticLayout.getHeight() / 2;
            int d_width1 = staticLayout.getWidth() / 2;

            // Shifts right by 3/32 of the width: 320 wide gives 20 + 10 = 30 pixels.
            x  = (d_width - d_width1) + (desImage.getWidth()/16) + (desImage.getWidth()/32);
            y = (desImage.getHeight() / 2) - d_height1;
        }
        else if (alignment.equalsIgnoreCase("CENTER|RIGHT|RADIUSOFFSET")) {
            TextPaint PrintPaint = new TextPaint(paint);
            PrintPaint.setTextAlign(Paint.Align.LEFT);
            PrintPaint.setTypeface(selectedFont.typeface);
            PrintPaint.setTextSize(selectedFont.size);

            float desiredWidth = StaticLayout.getDesiredWidth(textValue, PrintPaint);
            StaticLayout staticLayout = new StaticLayout(textValue, PrintPaint, Math.round(desiredWidth), Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            int d_height1 = staticLayout.getHeight() / 2;
            int d_width1 = staticLayout.getWidth() / 2;

            x  = (d_width - d_width1) - (desImage.getWidth()/16) - (desImage.getWidth()/32);
            y = (desImage.getHeight() / 2) - d_height1;
        }

        else if (alignment.equalsIgnoreCase("CENTER|TOP")) {
            x = desImage.getWidth() - bounds.width();
            y = d_height - s_height;
        }
        else if (alignment.equalsIgnoreCase("CENTER|BOTTOM")) {
            x = d_width - s_width;
            // Places the text a third of the width above the bottom; ROUNDBUTTON below uses a
            // third of the height.
            y = desImage.getHeight() - (desImage.getWidth() / 3);
        }
        else if (alignment.equalsIgnoreCase("CENTER|BOTTOM|ROUNDBUTTON")) {
            x = d_width - s_width;
            y = desImage.getHeight() - (desImage.getHeight() / 3);
        }
        else if (alignment.equalsIgnoreCase("CENTER|BOTTOM|RADIUSOFFSET")) {
            x = d_width - s_width;
            y = desImage.getHeight() - bounds.height() - (desImage.getWidth() / 4) - (desImage.getHeight() / 2 / 16);
        }
        else if (alignment.equalsIgnoreCase("CENTER|BOTTOMPADDED")) {
            x = d_width - s_width;
            // Example: height 100, s_height 10 and diff 5 give y = 50 - 31 = 19.
            y = (desImage.getHeight() / 2) - (s_height + diff + 16);
        }
        else if (alignment.equalsIgnoreCase("LEFT")) {
            //align the text to the left corner of the desImage
            x = 0;
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("LEFT|CENTER")) {
            //align the text to the left corner of the desImage
            x = 0;
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("LEFT|ALIGN")) {
            //align the text to the left corner of the desImage
            x = 0;
            y = 0;
        }
        else if (alignment.equalsIgnoreCase("LEFT|CENTER|BOTTOMPADDED")) {
            //align the text to the left of the center of the desImage
            x = desImage.getWidth() / 2 - bounds3.width()*2 - bounds.width();
            y = desImage.getHeight() - (desImage.getHeight()/3) + s_height;
        }
        // The offset version takes y before x, and it centres any coordinate of 0 or less. So
        // alignments that leave y at 0 are drawn vertically centred, and LEFT, LEFT|CENTER and
        // LEFT|ALIGN are centred both ways. An alignment not listed keeps both at 0 and is centred
        // as well.
        return addTextToImage(desImage, textValue, selectedFont, textColor, y, x);
    }

    //method for adding text to image
    private Bitmap addTextToImage(Bitmap srcImage, String textToPrint, Font selectedFont, int textColor, int y, int x){
        // Returns null, not srcImage, when no font is given.
        if (selectedFont == null) return null;

        try{
            //define a paint instance to describe the paint
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor); 
            paint.setAntiAlias(true);

            //resolve which rect describes the text being added */
            TextPaint PrintPaintToPrint = new TextPaint(paint);
            PrintPaintToPrint.setTextAlign(Paint.Align.LEFT);
            PrintPaintToPrint.setTypeface(selectedFont.typeface);
            PrintPaintToPrint.setTextSize(selectedFont.size);

            // Text is trimmed before measuring. If nothing is left, the text bitmap would be 0
            // pixels wide and createBitmap throws, so srcImage comes back unchanged after the
            // error is reported.
            textToPrint = textToPrint.trim();

            float desiredWidth = StaticLayout.getDesiredWidth(textToPrint, PrintPaintToPrint);
            StaticLayout staticLayout = new StaticLayout(textToPrint, PrintPaintToPrint, Math.round(desiredWidth), Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            int d_height = staticLayout.getHeight();
            int d_width = Math.round(desiredWidth);

            //create the bitmap that shall hold the static layout
            Bitmap textImage = Bitmap.createBitmap(d_width, d_height, Bitmap.Config.ARGB_8888);

            // The text is laid out on its own transparent bitmap at its measured size, then
            // composited onto srcImage.
            Canvas c = new Canvas(textImage);
            c.drawColor(Color.TRANSPARENT);
            c.translate(0, 0);
            staticLayout.draw(c);

            d_width = srcImage.getWidth() / 2;
            d_height = getBitMapHeight(srcImage) / 2;
            int s_width = textImage.getWidth() / 2;
            int s_height = textImage.getHeight() / 2;

            // Coordinates of 0 or less centre the text on that axis, vertically against
            // getBitMapHeight.
            if (y <= 0) y = d_height - s_height;
            if (x <= 0) x = d_width - s_width;

            Canvas canvas = new Canvas(srcImage);
            canvas.drawBitmap(textImage, x, y, paint);
        }
        catch(Exception ex){
            program.raiseException(ex);
        }

        return srcImage;
    }

    //method for creating a bitmap with specified text
    private Bitmap createBitmapWithText(String textToPrint, Font selectedFont, int textColor) {
        // Returns a bitmap just large enough for the trimmed text and never smaller than 1 by 1,
        // so empty or blank text still gives a drawable bitmap. Only a null font gives null.
        if (selectedFont == null) return null;

        Bitmap textImage = null;
        TextPaint PrintPaintToPrint = null;
        StaticLayout staticLayout = null;
        int d_height = 0;
        int d_width = 0;

        try{
            //define a paint instance to describe the paint
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAntiAlias(true);

            //resolve which rect describes the text being added */
            PrintPaintToPrint = new TextPaint(paint);
            PrintPaintToPrint.setTextAlign(Paint.Align.LEFT);
            PrintPaintToPrint.setTypeface(selectedFont.typeface);
            PrintPaintToPrint.setTextSize(selectedFont.size);
            textToPrint = textToPrint.trim();

            float desiredWidth = StaticLayout.getDesiredWidth(textToPrint, PrintPaintToPrint);
            staticLayout = new StaticLayout(textToPrint, PrintPaintToPrint, Math.round(desiredWidth), Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            d_height = staticLayout.getHeight();
            d_width = Math.round(desiredWidth);

            // createBitmap rejects a zero dimension, so blank text falls back to a 1 by 1
            // transparent image.
            if (d_width == 0 || d_height == 0){
                staticLayout = new StaticLayout(" ", PrintPaintToPrint, 1, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
                d_height = 1;
                d_width = 1;
            }

            //create the bitmap that shall hold the static layout
            textImage = Bitmap.createBitmap(d_width, (d_height), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(textImage);
            c.drawColor(Color.TRANSPARENT);
            c.translate(0, 0);
            staticLayout.draw(c);

        }
        catch(Exception ex){
            //if the program somehow failed to render the static layout bitmap, we attempt to return the next known version of the text bitmap image.
            Paint paint = new Paint();
            // On a rendering failure the caller still gets a 1 by 1 transparent bitmap, and the
            // text is logged.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAntiAlias(true);

            //resolve which rect describes the text being added */
            PrintPaintToPrint = new TextPaint(paint);
            PrintPaintToPrint.setTextAlign(Paint.Align.LEFT);
            PrintPaintToPrint.setTypeface(selectedFont.typeface);
            PrintPaintToPrint.setTextSize(selectedFont.size);
            staticLayout = new StaticLayout(" ", PrintPaintToPrint, 1, Layout.Alignment.ALIGN_NORMAL, 0, 0, false);
            textImage = Bitmap.createBitmap(1,  1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(textImage);
            c.drawColor(Color.TRANSPARENT);
            c.translate(0, 0);
            staticLayout.draw(c);

            program.log("Problem Creating Bitmap with Text. Data Received: " + textToPrint);
            program.log(Utility.getExceptionText(ex));
        }

        return textImage;
    }

    //method to create a bitmap with a specific width and wrapped text
    private Bitmap createBitmapWithWrappedText(String textToDraw, int imageWidth, Font fontStyle, int textColor, String alignment){
        // Renders text wrapped to imageWidth pixels, one bitmap per line, stacked with a
        // quarter-line overlap and centred horizontally. Returns null for a null font or when
        // nothing could be built.
        if (fontStyle == null) return null;
        Bitmap finalBitmap = null;

        try{
            //wrap the specfied text
            textToDraw = textToDraw.replace("\n", "");
            // Line breaks were removed first, so wrapping depends only on width.
            String[] wrappedTextLines = wrapText(textToDraw, fontStyle, imageWidth);

            //create the bitmap objects out of each text line
            ArrayList<Bitmap> textLines = new ArrayList<>();
            int lineCount = wrappedTextLines.length;
            int spaceBetweenLines = 0;
            int lineHeight = 0;

            //loop through the array of string till all lines wrapped have been rendered
            for (String line : wrappedTextLines){
                Bitmap textWithWrap = createBitmapWithText(line, fontStyle, textColor);
                textLines.add(textWithWrap);
                // All lines use the same font, so the last line's height stands for every line.
                lineHeight = textWithWrap.getHeight();
            }

            //adjust space between the lines
            spaceBetweenLines = (lineHeight / 4) * -1;

            //create the final bitmap now
            finalBitmap = Bitmap.createBitmap(imageWidth, (lineHeight * lineCount) + (spaceBetweenLines * (lineCount - 1)), Bitmap.Config.ARGB_8888);

            //iterate the array of bitmaps and add to the final image
            int lineY = 1;

            // The negative spacing overlaps lines by a quarter: line height 40 and 3 lines make a
            // 100 pixel image (120 - 20), with lines at y 1, 31 and 61. Empty text yields no lines
            // and a height of 0, which createBitmap rejects, so null is returned.
            for (Bitmap obj : textLines){
                // lineY starts at 1 because a yHeight of 0 or less would centre the line
                // vertically. x is passed as 0, which centres every line horizontally.
                finalBitmap = addBitmapToImage(finalBitmap, obj, lineY);
                lineY += lineHeight + spaceBetweenLines;
            }
        }
        catch(Exception ex){
            program.raiseException(ex);
        }

        return finalBitmap;
    }

    //method for returning an image, instead of calling the resources directly
    private Drawable getImage(String imageName) {
        //if we are to load from the memory cache, let's return that image
        Drawable returnValue = null;

        try {
            // Names carrying one of these two path markers are read as PNG files from external
            // storage. They are returned directly and never cached. null is returned when the
            // folder or the file is missing.
            if (imageName.contains("HandHeld_MenuButton")){
                //an image with a specific pathname was specified, let's retrieve from there
                String filePart = imageName;
                filePart = (filePart + (".png"));
                String filePath = (Environment.getExternalStorageDirectory() + "/RemoteDisplay");
                String slash = System.getProperty("file.separator");
                filePath = (filePath + (slash + ("Images" + (slash + "Buttons"))));

                //if the path val specified does not exist, exit
                File pathValue = new File(filePath);
                if (!pathValue.exists()) return null;

                //combine the path and the filepart to bring the final filepath
                filePath = (filePath + (slash + filePart));

                pathValue = new File(filePath);
                if (pathValue.exists()){
                    returnValue = Drawable.createFromPath(filePath);
                }

                return returnValue;
            }
            else if (imageName.contains("AccuPOS_ProductImage/")) {
                //an image with a specific pathname was specified, let's retrieve from there
                String filePart = imageName.replace("AccuPOS_ProductImage/", "");
                filePart = (filePart + ".png");
                String filePath = (Environment.getExternalStorageDirectory() + "/AccuPOS");
                String slash = System.getProperty("file.separator");
                filePath = filePath + (slash + ("Images" + (slash + "ProductImages")));

                //if the path val specified does not exist, exit
                File pathValue = new File(filePath);
                if (!pathValue.exists()) return null;

                //combine the path and the filepart to bring the final filepath
                filePath = filePath + slash + filePart;

                pathValue = new File(filePath);
                if (pathValue.exists()){
                    returnValue = Drawable.createFromPath(filePath);
                }

                return returnValue;
            }

            //at this point, load the image
            //get the drawable from cache
            returnValue = images.get(imageName);

            //if the image cache has no drawable with the specified key, load from resources file
            if (returnValue == null) {
                // getIdentifier returns 0 when no drawable resource has this name, and the method
                // then returns null.
                int imageID = program.getActivity().getResources().getIdentifier(imageName, "drawable", program.getActivity().getPackageName());
                if (imageID > 0) {
                    returnValue = program.getActivity().getResources().getDrawable(imageID);
                }
            }
        } catch (Exception ex) {
            //raise the exception to be caught
            try{
                program.raiseException(ex);
            }
            catch(Exception ex1){
                program.raiseException(ex1);
            }
        }

        // Whether cached or freshly loaded, the drawable returned is the same instance held in the
        // cache, so callers must not draw on its bitmap.
        if (returnValue == null) return returnValue;

        //then add the image data to cache
        try {
            // saveImage casts to BitmapDrawable. A nine-patch resource throws there; the error is
            // reported and the drawable is returned uncached. A name already cached is left as it
            // is.
            saveImage(imageName, returnValue);
        } catch (Exception ex) {
            //raise the exception to be caught
            program.raiseException(ex);
        }

        //return the value that was retrieved
        return returnValue;
    }

    //method for storing an image into cache memory
    private void saveImage(String imageKey, Drawable imageValue){
        //first let's check if the allocated memory reaches 75% of the max, if so, then we trim a quarter of the cache

        //Check for heap details here
        Runtime info = Runtime.getRuntime();
        // totalMemory is the heap currently reserved by the runtime, not what is in use. Above 75%
        // of maxMemory, such as 192 MB of 256 MB, a quarter of the cache is trimmed before
        // storing.
        double maxMemory = info.maxMemory();
        double allocatedMemory = info.totalMemory();

        double maxHeap = ((maxMemory / 1024) / 1024); //computed max memory
        double currentAllocatedRam = ((allocatedMemory / 1024) / 1024); //currently allocated from Sys

        //at this point, we check if we have exceeded 75% of the max memory allowed
        double maxCap = maxHeap * .75;
        if (currentAllocatedRam > maxCap){
            //trim the cache down by quarter
            trimCache();
        }


        int pixelSize = 0;
        // Only BitmapDrawable values can be stored; any other type throws ClassCastException to
        // the caller.
        Bitmap drawable = ((BitmapDrawable)imageValue).getBitmap();
        if (drawable != null){
            pixelSize = drawable.getByteCount();
        }

        // Byte count converted to kilobytes, the unit sizeOf uses. A 200 by 200 ARGB_8888 bitmap
        // is 160000 bytes, or 156.
        int valSize = (pixelSize / 1024);
        // An image that would take the cache to its maximum is not stored at all; older entries
        // are not evicted to make room. An existing key is never replaced.
        if (images.size() + valSize < images.maxSize()) {
            if (this.images.get(imageKey) == null) {
                this.images.put(imageKey, imageValue);
            }

        }
    }

    /**
     * Stretching variant: the result is exactly newWidth by newHeight.
     */
    private Bitmap getScaledImage(int newWidth, int newHeight, Bitmap scaledImage){
        return getScaledImage(newWidth, newHeight, scaledImage, false);
    }

    //method for returning scaled image of the specified image drawable
    private Bitmap getScaledImage(int newWidth, int newHeight, Bitmap scaledImage, boolean fitCenter) {
        //let's scale the image now if above was successful
        Bitmap finalImage = null;

        //let's compute for scale factors first
        try {
            //get scale factors
            float scaleX = (float) newWidth / scaledImage.getWidth();
            float scaleY = (float) newHeight / scaledImage.getHeight();

            //create the transformation matrix
            Matrix matrix = new Matrix();

            // fitCenter keeps the aspect ratio, and the new bitmap takes the size of the scaled
            // source rather than the target: 200 by 100 into 50 by 50 gives 50 by 25.
            if (fitCenter) {
                RectF src = new RectF(0, 0, scaledImage.getWidth(), scaledImage.getHeight());
                RectF dst = new RectF(0, 0, newWidth, newHeight);

                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                finalImage = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            }
            else {
                // Without fitCenter the source is stretched to fill the target, in the source's
                // own config.
                finalImage = Bitmap.createBitmap(newWidth, newHeight, scaledImage.getConfig());
                matrix.setScale(scaleX, scaleY, 0, 0);

                Canvas canvas = new Canvas(finalImage);
                canvas.setMatrix(matrix);

                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(scaledImage, 0, 0, paint);
            }
        }
        catch(Exception ex){
            // On failure, such as a zero size, null is returned.
            program.raiseException(ex);
        }

        return finalImage;
    }

    //method for wrapping the text specified
    private String[] wrapText(String textToPrint, Font selectedFont, double wrapWidth) {
        // Wraps by measured pixel width, character by character. tempLine holds the word being
        // read and finalLine the words already placed on the current line; a space moves the word,
        // space included, into finalLine. Trailing spaces stay in the lines. Empty text gives an
        // empty array.
        String tempLine = "";
        String finalLine = "";
        ArrayList<String> finalLines = new ArrayList<>();

        //Let's do the wrapping manually instead
        int intTextLen = textToPrint.length();
        Paint paint = new Paint();
        Rect bounds = new Rect();
        int intLineLen = 0;
        char currChar;

        paint.setTypeface(selectedFont.typeface);
        paint.setTextSize(selectedFont.size);

        for (int i = 0;i < intTextLen;i++) {
            //read the next character
            currChar = textToPrint.charAt(i);

            //compute for the width of the current line if the character will be added
            String testLine = tempLine + currChar;
            paint.getTextBounds(testLine, 0, testLine.length(), bounds);
            intLineLen = bounds.width();

            // A single word wider than wrapWidth is cut here, mid-word.
            if (intLineLen > wrapWidth) {
                //flush the temp line first
                finalLines.add(tempLine);
                tempLine = "";
            }

            //check if the added current character plus the temp line is greater than wrap width. if so, then we add the current final line first, before adding the new char
            tempLine = tempLine + currChar;
            paint.getTextBounds(finalLine + tempLine, 0, (finalLine + tempLine).length(), bounds);
            intLineLen = bounds.width();
            // When the current line plus the word no longer fits, the line is emitted and the word
            // carries over to start the next one.
            if (intLineLen > wrapWidth) {
                if (finalLine.length() > 0){
                    finalLines.add(finalLine);
                }
                finalLine = "";
            }
            else //check if the last character is new line character (a line feed)
            {
                // An explicit line feed ends the line at once, the feed included.
                if (currChar == '\n') {
                    //yes, append the current line, and reset local line to empty, indicating a new line was specified
                    finalLine = finalLine + tempLine;
                    finalLines.add(finalLine);

                    tempLine= "";
                    finalLine = "";
                }
            }

            //write out the temp value to the final line value
            if (currChar == ' ') {
                finalLine = finalLine + tempLine;
                tempLine= "";
            }
        }

        // Whatever is left after the last character becomes the final line.
        if (tempLine.length() > 0) {
            finalLine = finalLine + tempLine;
        }

        if (finalLine.length() > 0){
            finalLines.add(finalLine);
        }

        //we now convert to string array
        String[] returnValue = new String[finalLines.size()];
        int counter = 0;

        while (counter < finalLines.size()){
            returnValue[counter] = finalLines.get(counter);
            counter++;
        }

        return returnValue;
    }

    //public method for returning whether or not the specified text has any RTL text
    public boolean isRtl(String text) {
        // Returns true at the first character whose directionality is right-to-left, Arabic, or a
        // right-to-left embedding or override, as for Hebrew or Arabic letters. Null and empty
        // text give false.
        if (text == null) {
            return false;
        }
        final int len = text.length();
        for (int i = 0; i < len;) {
            final int uCode = text.charAt(i);
            byte dir = Character.getDirectionality(uCode);
            if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                    dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
                    dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING ||
                    dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE)
                return true;
            // Surrogate pairs are stepped over as one unit.
            i += (Character.isHighSurrogate((char)uCode) && i+1 < len &&
                    Character.isLowSurrogate(text.charAt(i+1))) ?
                    2 : 1;
        }
        return false;
    }

    //public method for trimming the image cache, If possible
    public void trimCache() {
        // Does nothing before initialize has created the cache.
        if (images != null) {
            int cacheSize = images.size();
            // Keeps three quarters of the current size. Integer division rounds down, so 10
            // becomes 2 * 3 = 6 and 40000 becomes 30000. LruCache evicts least recently used
            // entries until the cache is under that.
            int trimSize = (cacheSize / 4) * 3;
            images.trimToSize(trimSize);
        }
    }

    /**
     * LRU cache of drawables by name. Entries are weighed by bitmap bytes in kilobytes, so
     * anything under 1 KB, or anything that is not a BitmapDrawable, weighs 0 and never counts
     * toward the limit.
     */
    private class LruImagesCache extends LruCache<String,Drawable>{
        /**
         * @param maxSize the maximum sum of the sizes of the entries in this cache, in kilobytes
         */
        public LruImagesCache(int maxSize) {
            super(maxSize);
        }

        /**
         * LruCache requires this size to stay the same for as long as the entry is cached.
         */
        @Override
        protected int sizeOf(String key, Drawable value){
            int returnSize = 0;
            try{
                if (value != null) returnSize = ((BitmapDrawable)value).getBitmap().getByteCount() / 1024; //image size in kilobytes
            }
            catch (Exception ex){
                returnSize = 0;
            }
            return returnSize;
        }
    }

    public String getCopyright()
    {
        return "Copyright 2022 by Sample Register Systems, et al, all rights reserved.";
    }
}
