// Stand-in for the androidx data-binding runtime (databinding-runtime, not served here): the small part of it that the
// app's generated binding classes call, doing the same work.
package androidx.databinding;

/** The app declares no binding adapters that need an instance, so the component has no getters. */
public interface DataBindingComponent {
}
