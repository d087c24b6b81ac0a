/*
 * Declares what a resource source must supply: identifying names and keys, capability checks, and
 * several loading paths that each take a size, a flag and a callback or continuation object.
 * Callers can consult isEnabled and canHandle before requesting a load.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;

import kotlinx.coroutines.CoroutineScope;

public interface ResourceFetcher {

    String getComponentKey(ComponentName component);

    String getName();

    Object loadData(StreamSource source, DialogConfigurer configurer, int size, boolean flag, Completion completion);

    Object loadResource(Context context, RequestOptions options, DialogConfigurer configurer, int size, boolean flag, Completion completion);

    Object fetchByPath(String path, CoroutineScope scope, int size, DialogConfigurer configurer, boolean flag, FetchContinuation continuation);

    Object transformDrawable(DrawableSource source, Drawable drawable, int size, boolean flag, DrawableCallback callback);

    Object decodeStream(InputStreamSource source);

    String resolvePath(String path);

    String getIdentifier();

    boolean isCacheable();

    boolean isEnabled();

    /**
     * Lets callers test whether the given options suit this fetcher before passing them to
     * loadResource.
     */
    boolean canHandle(RequestOptions options);

}
