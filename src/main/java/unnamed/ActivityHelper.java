/*
 * Binds annotated views and listeners to an activity or fragment by reflection. init sets the
 * layout and calls inject with a finder over the activity; inject collects the class chain, fills
 * fields class by class and then passes the whole chain to bindEvents. bindEvents keeps one set of
 * keys shared across every class, so an id claimed once is never bound again. Text methods are
 * gathered into one TextWatcherMethods per id and attached only after every class has been
 * scanned. Reflection failures surface as RuntimeException.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;
import com.gartenix.openapi.view.annatation.event.OnClick;
import com.gartenix.openapi.view.annatation.event.OnItemClick;
import com.gartenix.openapi.view.annatation.event.OnTextChanged;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the view annotations (ContentView, Resource, OnClick, OnItemClick, OnTextChanged) of an
 * activity or a fragment. Fields and methods of the class and of every superclass up to the
 * framework class are handled.
 */
public class ActivityHelper {

    /**
     * Where the injector looks views up: the activity, or the root view of a fragment.
     */
    interface ViewFinder {
        /**
         * Returns null when no view has the id; every caller then skips that field or listener.
         */
        View findViewById(int id);
    }

    /**
     * Sets the activity's @ContentView layout, then binds its fields and events. Called from
     * BaseActivity.onCreate, so everything is bound when super.onCreate returns.
     */
    public static void init(final Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        // Without a ContentView, no layout is set here, so the lookups that follow find views only
        // if a layout was set earlier.
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // Using Activity.class as the stop class keeps the framework's own fields and methods out
        // of the scan.
        inject(activity, Activity.class, new ViewFinder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        }, activity.getResources());
    }

    /**
     * The ContentView of the class or of its nearest superclass that has one; null if none has.
     */
    static ContentView findContentView(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    /**
     * Binds the @Resource fields and the event methods of target, walking from its class up to
     * (not including) stopClass. A missing view leaves its field null and its listener unset.
     */
    static void inject(Object target, Class<?> stopClass, ViewFinder finder, Resources resources) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // The chain runs most-derived first. For example, MyActivity extending BaseActivity
        // extending android.app.Activity gives [MyActivity, BaseActivity]. Any class whose name
        // starts with "android." also ends the walk, so support-library base classes are excluded
        // as well.
        for (Class<?> c = target.getClass(); c != null && c != stopClass && c != Object.class
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            classes.add(c);
        }
        // All fields are injected before any listener is set, so a listener that fires early
        // already sees filled fields.
        for (Class<?> c : classes) {
            injectFields(target, c, finder, resources);
        }
        bindEvents(target, classes, finder);
    }

    private static void injectFields(Object target, Class<?> clazz, ViewFinder finder, Resources resources) {
        // getDeclaredFields returns only this class's own fields, which is why inject calls this
        // method once for each class in the chain.
        for (Field field : clazz.getDeclaredFields()) {
            Resource resource = field.getAnnotation(Resource.class);
            if (resource == null) {
                continue;
            }
            int modifiers = field.getModifiers();
            // Static and final fields are skipped; setting a final field by reflection is not
            // reliable.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            Object value = null;
            Class<?> type = field.getType();
            // Precedence: a non-zero stringArrayId gives a mutable ArrayList of the strings;
            // otherwise a String[] field takes value as an array id; otherwise a non-zero value is
            // a view id. A zero value with neither of the first two cases leaves the field
            // untouched.
            if (resource.stringArrayId() != 0) {
                value = new ArrayList<String>(Arrays.asList(resources.getStringArray(resource.stringArrayId())));
            } else if (type == String[].class) {
                value = resources.getStringArray(resource.value());
            } else if (resource.value() != 0) {
                value = finder.findViewById(resource.value());
            }
            // A value of the wrong type is dropped silently. For example, an ArrayList aimed at a
            // String[] field, or a ListView found for a TextView field, leaves that field at its
            // previous value.
            if (value == null || !type.isInstance(value)) {
                continue;
            }
            try {
                // Needed so that private fields can be set.
                field.setAccessible(true);
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Methods are taken most-derived class first. A view's click or item-click listener is set
     * once, by the most-derived class that binds its id; a superclass method bound here still
     * reaches a subclass override through the call. All text methods of an id share one
     * TextWatcher, an overridden one counted once.
     */
    private static void bindEvents(final Object target, List<Class<?>> classes, ViewFinder finder) {
        // Keys take the form "click:id", "item:id" and "text:id:methodKey". Because classes arrive
        // most-derived first, the first add for a key wins and later classes are skipped.
        Set<String> bound = new HashSet<String>();
        Map<Integer, TextWatcherMethods> watchers = new LinkedHashMap<Integer, TextWatcherMethods>();
        for (Class<?> c : classes) {
            for (final Method method : c.getDeclaredMethods()) {
                // Compiler-generated bridge copies would otherwise claim an id before the real
                // method.
                if (method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    // value and ids are merged without duplicates, so an id listed in both
                    // attributes is bound only once.
                    for (int id : union(onClick.value(), onClick.ids())) {
                        // The key is recorded before the view lookup, so an id whose view is
                        // missing still blocks a superclass method from binding that id.
                        if (!bound.add("click:" + id)) {
                            continue;
                        }
                        View view = finder.findViewById(id);
                        if (view == null) {
                            continue;
                        }
                        method.setAccessible(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The method must take exactly one View. Any other parameter list
                                // throws IllegalArgumentException when the click happens, not at
                                // bind time.
                                invoke(method, target, v);
                            }
                        });
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        if (!bound.add("item:" + id)) {
                            continue;
                        }
                        View view = finder.findViewById(id);
                        // This check also rejects null, so a missing view or a view that is not a
                        // list is skipped.
                        if (!(view instanceof AdapterView)) {
                            continue;
                        }
                        method.setAccessible(true);
                        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                                // The arguments are passed as (AdapterView, View, int, long), and
                                // the annotated method's parameters must match them.
                                invoke(method, target, parent, v, position, rowId);
                            }
                        });
                    }
                }
                OnTextChanged onTextChanged = method.getAnnotation(OnTextChanged.class);
                if (onTextChanged != null) {
                    // A subclass override has the same key as the method it overrides, so only the
                    // override, which is seen first, is added; invoking it through reflection also
                    // dispatches to the override.
                    String key = methodKey(method);
                    for (int id : onTextChanged.value()) {
                        if (!bound.add("text:" + id + ":" + key)) {
                            continue;
                        }
                        // There is one collector per id, and LinkedHashMap keeps ids in the order
                        // they were first seen.
                        TextWatcherMethods methods = watchers.get(id);
                        if (methods == null) {
                            methods = new TextWatcherMethods(target);
                            watchers.put(id, methods);
                        }
                        methods.add(method);
                    }
                }
            }
        }
        // Watchers are attached only after the scan, so each view gets a single TextWatcher that
        // carries every method collected for its id.
        for (Map.Entry<Integer, TextWatcherMethods> entry : watchers.entrySet()) {
            View view = finder.findViewById(entry.getKey());
            if (view instanceof TextView) {
                ((TextView) view).addTextChangedListener(entry.getValue());
            }
        }
    }

    /**
     * Name and parameter types. A private method cannot be overridden, so its class is part of
     * its key.
     */
    private static String methodKey(Method method) {
        StringBuilder key = new StringBuilder();
        // For example, a private onName(Editable) in Base gets the key "Base's full
        // name#onName[interface android.text.Editable]", so a private method of the same name in a
        // subclass does not hide it.
        if (Modifier.isPrivate(method.getModifiers())) {
            key.append(method.getDeclaringClass().getName()).append('#');
        }
        key.append(method.getName()).append(Arrays.toString(method.getParameterTypes()));
        return key.toString();
    }

    private static Set<Integer> union(int[] first, int[] second) {
        // Order is kept and repeats are dropped. For example, value {1,2} and ids {2,3} give 1, 2,
        // 3.
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (int id : first) {
            ids.add(id);
        }
        for (int id : second) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * Exceptions thrown by the called method are rethrown unchanged.
     */
    private static void invoke(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The wrapper is unwrapped so callers see the method's own unchecked exception; a
            // checked cause is wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The one TextWatcher of a view, calling each @OnTextChanged method that fits the event.
     */
    private static class TextWatcherMethods implements TextWatcher {
        private final Object target;
        /**
         * Each list keeps the order of add, most-derived class first.
         */
        private final List<Method> beforeMethods = new ArrayList<Method>();
        private final List<Method> onMethods = new ArrayList<Method>();
        private final List<Method> afterMethods = new ArrayList<Method>();

        TextWatcherMethods(Object target) {
            this.target = target;
        }

        void add(Method method) {
            Class<?>[] types = method.getParameterTypes();
            // Parameter types must match exactly; a method taking CharSequence or Object is not
            // treated as afterTextChanged. Any other signature returns early and is never called.
            if (types.length == 1 && types[0] == Editable.class) {
                afterMethods.add(method);
            } else if (types.length == 4 && types[0] == CharSequence.class && types[1] == int.class
                    && types[2] == int.class && types[3] == int.class) {
                // Both TextWatcher callbacks take the same four parameters, so the name prefix is
                // the only way to tell them apart: "beforeName" goes to beforeMethods and "onName"
                // goes to onMethods.
                if (method.getName().startsWith("before")) {
                    beforeMethods.add(method);
                } else {
                    onMethods.add(method);
                }
            } else {
                return;
            }
            method.setAccessible(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            for (Method method : beforeMethods) {
                // The arguments are passed in the order TextWatcher delivers them.
                invoke(method, target, s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            for (Method method : onMethods) {
                invoke(method, target, s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            for (Method method : afterMethods) {
                invoke(method, target, s);
            }
        }
    }
}
