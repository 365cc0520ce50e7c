/*
 * Applies the theme color and font size saved through SPCommonUtil to activities, fragments, the
 * status bar and single views. Six hex colors are recognized, each paired with one color resource
 * and four styles for small, standard, large and extraLarge. Any other color falls back to the
 * blue set, and any other size falls back to the standard style. Fragments get a
 * ContextThemeWrapper that carries the chosen style. Activities have the style set on themselves
 * through setMyTheme. The status bar and view backgrounds receive the plain color resource.
 */
package com.ralnoro.jms.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.ralnoro.jms.R;

public class UpdateThemeUtil {

    /**
     * Both saved values must be non-null here. Unlike setMyTheme, this method substitutes no
     * default, and a Java switch on a null String throws NullPointerException. Example: #249df5
     * with large returns a wrapper over AppLightBlueThemeLarge.
     */
    public static Context UpdateFragmentTheme(FragmentActivity context) {
        String fontSize = SPCommonUtil.getFontSize(context);
        String themeColor = SPCommonUtil.getThemeColor(context);
        switch (themeColor) {
            case "#f53f31"://红色
                return checkRedFont(fontSize, context);
            case "#249df5"://浅蓝色
                return checkLightBlueFont(fontSize, context);

            case "#5870ae"://蓝色
                return checkBlueFont(fontSize, context);

            case "#ffffff"://白色
                return checkWhiteFont(fontSize, context);

            case "#000000"://黑色
                return checkBlackFont(fontSize, context);

            case "#999999"://灰色
                return checkGrayFont(fontSize, context);

            // Colors outside the six get the blue styles, which matches the default branch of
            // setMyTheme.
            default:
                return checkBlueFont(fontSize, context);
        }
    }

    public static void UpdateStatusTheme(Context mContext) {
        // Blue is applied first. For a recognized color the switch then applies a second color, so
        // the bar ends up with the saved theme's color.
        Util.setStatusBar(mContext, R.color.theme_blue_color);

        // The saved color is switched on directly, with no default substituted, so it must have
        // been saved before this call.
        String themeColor = SPCommonUtil.getThemeColor(mContext);
        switch (themeColor) {
            case "#f53f31"://红色
                Util.setStatusBar(mContext, R.color.theme_red_color);

                break;

            case "#249df5"://浅蓝色
                Util.setStatusBar(mContext, R.color.theme_light_blue_color);

                break;

            case "#5870ae"://蓝色
                Util.setStatusBar(mContext, R.color.theme_blue_color);

                break;

            case "#ffffff"://白色
                Util.setStatusBar(mContext, R.color.theme_white_color);
                break;

            case "#000000"://黑色
                Util.setStatusBar(mContext, R.color.theme_black_color);
                break;

            case "#999999"://灰色
                Util.setStatusBar(mContext, R.color.theme_gray_color);
                break;

            default:
                Util.setStatusBar(mContext, R.color.theme_blue_color);
                break;

        }
    }

    public static void updateNoActionActivity(Context mContext) {
        // setMyTheme both applies the style to the context and returns the matching color
        // resource, so a single call sets the theme and the status bar. setTheme only affects
        // views inflated afterwards, so this should run before the activity sets its content view.
        Util.setStatusBar(mContext, setMyTheme(mContext));
    }

    /**
     * Returns a color resource id, not a style id. Example: #000000 with large sets
     * AppBlackThemeLarge and returns R.color.theme_black_color.
     */
    public static int setMyTheme(Context context) {

        String fontSize = SPCommonUtil.getFontSize(context);
        // An unsaved font size is treated as standard.
        if (fontSize == null)
            fontSize = "standard";
        String themeColor = SPCommonUtil.getThemeColor(context);
        // An unsaved color is treated as #5870ae, the blue set, the same result as the outer
        // default branch.
        if (themeColor == null)
            themeColor = "#5870ae";
        switch (themeColor) {
            case "#f53f31"://红色
                // A size outside the four names, such as huge, lands in the inner default and gets
                // the standard style.
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppRedThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppRedThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppRedThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppRedThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppRedThemeStandard);

                        break;
                }
                // Returning right after the inner switch keeps this color branch from falling
                // through into the next case.
                return R.color.theme_red_color;

            case "#249df5"://浅蓝色
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppLightBlueThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppLightBlueThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppLightBlueThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppLightBlueThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppLightBlueThemeStandard);

                        break;
                }
                // The light blue status-bar color pairs with whichever light blue style the font
                // size selected.
                return R.color.theme_light_blue_color;

            case "#5870ae"://蓝色
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppBlueThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppBlueThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppBlueThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppBlueThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppBlueThemeStandard);

                        break;
                }
                return R.color.theme_blue_color;

            case "#ffffff"://白色
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppWhiteThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppWhiteThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppWhiteThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppWhiteThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppWhiteThemeStandard);

                        break;
                }
                return R.color.theme_white_color;

            case "#000000"://黑色
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppBlackThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppBlackThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppBlackThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppBlackThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppBlackThemeStandard);

                        break;
                }
                return R.color.theme_black_color;

            case "#999999"://灰色
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppGrayThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppGrayThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppGrayThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppGrayThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppGrayThemeStandard);

                        break;
                }
                return R.color.theme_gray_color;


            // Any other saved color gets the same blue styles and color as #5870ae.
            default:
                switch (fontSize) {
                    case "small":
                        context.setTheme(R.style.AppBlueThemeSmall);
                        break;

                    case "standard":
                        context.setTheme(R.style.AppBlueThemeStandard);
                        break;

                    case "large":
                        context.setTheme(R.style.AppBlueThemeLarge);
                        break;

                    case "extraLarge":
                        context.setTheme(R.style.AppBlueThemeExtraLarge);
                        break;

                    default:
                        context.setTheme(R.style.AppBlueThemeStandard);

                        break;
                }
                // The same blue color id as the #5870ae branch, so the status bar matches the blue
                // fallback style.
                return R.color.theme_blue_color;

        }

    }

    /**
     * setBackgroundResource replaces any background drawable the view already had with the theme's
     * color.
     */
    public static void UpdateLiveBackgroundColor(View view, Context mContext) {
        String themeColor = SPCommonUtil.getThemeColor(mContext);
        // No default is substituted here either, so the color must have been saved before this
        // call.
        switch (themeColor) {
            case "#f53f31"://红色
                view.setBackgroundResource(R.color.theme_red_color);
                break;

            case "#249df5"://浅蓝色
                view.setBackgroundResource(R.color.theme_light_blue_color);

                break;

            case "#5870ae"://蓝色
                view.setBackgroundResource(R.color.theme_blue_color);

                break;
            case "#ffffff"://白色
                view.setBackgroundResource(R.color.theme_white_color);

                break;
            case "#000000"://黑色
                view.setBackgroundResource(R.color.theme_black_color);

                break;
            case "#999999"://灰色
                view.setBackgroundResource(R.color.theme_gray_color);
                break;

            default:
                // Unrecognized colors paint the view blue, in line with the other fallbacks in
                // this class.
                view.setBackgroundResource(R.color.theme_blue_color);

                break;

        }
    }

    /**
     * Each call creates a new androidx ContextThemeWrapper whose style is laid over the activity's
     * current theme. The activity's own theme is left unchanged. UpdateFragmentTheme uses this
     * method for #5870ae and for any unrecognized color.
     */
    public static Context checkBlueFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlueThemeSmall);
                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlueThemeStandard);
                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlueThemeLarge);
                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlueThemeExtraLarge);
                break;

            default:
                // Unknown sizes get the standard blue style.
                themedContext = new ContextThemeWrapper(context, R.style.AppBlueThemeStandard);

                break;
        }
        // Views inflated through the returned context resolve theme attributes from the chosen
        // style.
        return themedContext;
    }

    /**
     * Same size mapping as checkBlueFont, using the white styles. UpdateFragmentTheme reaches it
     * for #ffffff.
     */
    public static Context checkWhiteFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppWhiteThemeSmall);

                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppWhiteThemeStandard);

                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppWhiteThemeLarge);

                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppWhiteThemeExtraLarge);

                break;

            default:
                // Unknown sizes get the standard white style.
                themedContext = new ContextThemeWrapper(context, R.style.AppWhiteThemeStandard);

                break;

        }
        return themedContext;
    }

    /**
     * Picked by UpdateFragmentTheme for #000000. The sizes map to the black styles in the same way
     * as the other helpers.
     */
    public static Context checkBlackFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlackThemeSmall);

                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlackThemeStandard);

                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlackThemeLarge);

                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppBlackThemeExtraLarge);

                break;

            default:
                // Unknown sizes get the standard black style.
                themedContext = new ContextThemeWrapper(context, R.style.AppBlackThemeStandard);

                break;

        }
        return themedContext;
    }

    /**
     * Picked for #f53f31. The activity is wrapped, not changed, so its own theme stays as it was.
     */
    public static Context checkRedFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppRedThemeSmall);

                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppRedThemeStandard);

                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppRedThemeLarge);

                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppRedThemeExtraLarge);

                break;

            default:
                // Unknown sizes get the standard red style.
                themedContext = new ContextThemeWrapper(context, R.style.AppRedThemeStandard);

                break;

        }
        return themedContext;
    }

    /**
     * Picked for #999999. Each call returns a new wrapper over one of the gray styles.
     */
    public static Context checkGrayFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppGrayThemeSmall);

                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppGrayThemeStandard);

                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppGrayThemeLarge);

                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppGrayThemeExtraLarge);

                break;

            default:
                // Unknown sizes get the standard gray style.
                themedContext = new ContextThemeWrapper(context, R.style.AppGrayThemeStandard);

                break;

        }
        return themedContext;
    }

    /**
     * Picked for #249df5. The sizes map to the light blue styles in the same way as checkBlueFont.
     */
    public static Context checkLightBlueFont(String fontSize, FragmentActivity context) {
        Context themedContext;
        switch (fontSize) {

            case "small":
                themedContext = new ContextThemeWrapper(context, R.style.AppLightBlueThemeSmall);

                break;

            case "standard":
                themedContext = new ContextThemeWrapper(context, R.style.AppLightBlueThemeStandard);

                break;

            case "large":
                themedContext = new ContextThemeWrapper(context, R.style.AppLightBlueThemeLarge);

                break;

            case "extraLarge":
                themedContext = new ContextThemeWrapper(context, R.style.AppLightBlueThemeExtraLarge);

                break;

            default:
                // Unknown sizes get the standard light blue style.
                themedContext = new ContextThemeWrapper(context, R.style.AppLightBlueThemeStandard);

                break;

        }
        // The returned wrapper still delegates everything except its theme to the activity.
        return themedContext;
    }
}
