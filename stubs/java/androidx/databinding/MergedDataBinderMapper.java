// Stand-in for the androidx data-binding runtime (databinding-runtime, not served here): the small part of it that the
// app's generated binding classes call, doing the same work.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Asks each added mapper in turn; a mapper's dependencies are added with it. */
class MergedDataBinderMapper extends DataBinderMapper {
    private final Set<Class<? extends DataBinderMapper>> existingMappers = new HashSet<>();
    private final List<DataBinderMapper> mappers = new ArrayList<>();
    private final Set<String> loadedPackages = new HashSet<>();

    synchronized void addMapper(DataBinderMapper mapper) {
        if (existingMappers.add(mapper.getClass())) {
            mappers.add(mapper);
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                addMapper(dependency);
            }
        }
    }

    /** Adds the mapper the data-binding compiler writes for an app, {@code <package>.DataBinderMapperImpl}, if there is one. */
    synchronized void addMapper(String packageName) {
        if (!loadedPackages.add(packageName)) {
            return;
        }
        try {
            Class<?> type = Class.forName(packageName + ".DataBinderMapperImpl");
            addMapper((DataBinderMapper) type.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            // this package has no binding layouts
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the binding mapper of " + packageName, e);
        }
    }

    @Override
    public synchronized ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public synchronized ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public synchronized int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int result = mapper.getLayoutId(tag);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public synchronized String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers) {
            String result = mapper.convertBrIdToString(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
