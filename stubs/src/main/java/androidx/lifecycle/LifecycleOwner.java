/* Stand-in for AndroidX LifecycleOwner (androidx.lifecycle:lifecycle-common): AndroidX is served only as
   AARs whose R classes and resources need Android's Gradle tool chain; the SDK runs under Robolectric
   (SDK 35) on the platform's own classes. Here it only names the owner
   OnBackPressedDispatcher.addCallback takes (a FragmentActivity). */
package androidx.lifecycle;

/**
 * Declares no getLifecycle(), unlike the AndroidX interface, which requires it.
 */
public interface LifecycleOwner {
}
