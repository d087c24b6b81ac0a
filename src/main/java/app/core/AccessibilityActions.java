/*
 * Gathers thin static accessors for platform accessibility action constants, the Configuration
 * color mode and the ApplicationInfo category, plus two instance methods that delegate to library
 * calls. The class has no instance state, so its five shared instances behave identically. create
 * hands the container to AbtRegistrar.createComponent, and selectDecoders forwards its three
 * arguments to MediaCodecUtil.getDecoderInfos.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import com.google.firebase.abt.component.AbtRegistrar;

import java.util.List;

public final class AccessibilityActions implements DependencyFactory {

    /**
     * These five instances carry no fields and differ only by reference identity, which matters
     * only if callers compare them with ==.
     */
    public static final AccessibilityActions FIRST_INSTANCE = new AccessibilityActions();
    public static final AccessibilityActions SECOND_INSTANCE = new AccessibilityActions();
    public static final AccessibilityActions THIRD_INSTANCE = new AccessibilityActions();
    public static final AccessibilityActions FOURTH_INSTANCE = new AccessibilityActions();
    public static final AccessibilityActions FIFTH_INSTANCE = new AccessibilityActions();

    /**
     * Reads a platform constant directly. On an Android release that lacks the field, the read
     * fails with NoSuchFieldError, so callers need an SDK level check before calling. The same
     * holds for the other action accessors below.
     */
    public static AccessibilityNodeInfo.AccessibilityAction scrollToPositionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
    }

    public static AccessibilityNodeInfo.AccessibilityAction moveWindowAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW;
    }

    public static AccessibilityNodeInfo.AccessibilityAction showTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction setProgressAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction dragDropAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction dragStartAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
    }

    /**
     * Overwrites the whole colorMode bit field, both the wide color gamut bits and the HDR bits,
     * so pass a value that already combines both masks.
     */
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pressAndHoldAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
    }

    public static AccessibilityNodeInfo.AccessibilityAction dragCancelAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction showTextSuggestionsAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS;
    }

    public static AccessibilityNodeInfo.AccessibilityAction hideTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction pageLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction imeEnterAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
    }

    /**
     * Returns the raw bit field; mask it with COLOR_MODE_WIDE_COLOR_GAMUT_MASK or
     * COLOR_MODE_HDR_MASK to read either part.
     */
    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    public static AccessibilityNodeInfo.AccessibilityAction contextClickAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
    }

    public static AccessibilityNodeInfo.AccessibilityAction showOnScreenAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
    }

    /**
     * Returns the category declared in the manifest, or ApplicationInfo.CATEGORY_UNDEFINED when
     * none is set.
     */
    public static int getCategory(ApplicationInfo applicationInfo) {
        return applicationInfo.category;
    }

    /**
     * Asks MediaCodecUtil for decoders that match the MIME type and the secure and tunneling
     * requirements. The raw List holds MediaCodecInfo entries and is empty when nothing matches. A
     * failed codec query surfaces as DecoderQueryException.
     */
    public List selectDecoders(String mimeType, boolean secure, boolean tunneling) throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
    }

    /**
     * There is no state to clear, so this does nothing.
     */
    public void reset() {
    }

    /**
     * Builds nothing itself: the container goes straight to AbtRegistrar.createComponent, and that
     * result is returned as an Object.
     */
    @Override
    public Object create(DependencyContainer container) {
        return AbtRegistrar.createComponent(container);
    }
}
