// Stand-in for the androidx data-binding runtime (databinding-runtime, not served here): the small part of it that the
// app's generated binding classes call, doing the same work.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates or binds a binding layout through the app's generated mapper (found by the app's package name). */
public class DataBindingUtil {
    private static final MergedDataBinderMapper sMapper = new MergedDataBinderMapper();
    private static DataBindingComponent sDefaultComponent = null;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return bind(bindingComponent, view, layoutId);
        }
        // Attached to the parent: the layout's roots are the children added by this inflation.
        final int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
        }
        View[] children = new View[added];
        for (int i = 0; i < added; i++) {
            children[i] = parent.getChildAt(startChildren + i);
        }
        sMapper.addMapper(parent.getContext().getPackageName());
        @SuppressWarnings("unchecked")
        T binding = (T) sMapper.getDataBinder(bindingComponent, children, layoutId);
        return binding;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        sMapper.addMapper(root.getContext().getPackageName());
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
