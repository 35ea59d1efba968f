/*
 * Scans compiled classes under target/classes, inflates the content layout of every concrete
 * activity or support fragment, and runs ActivityHelper.inject on it with a finder that searches
 * only that inflated view. Afterwards any non-static @Resource field of a View type, on the class
 * or a non-android superclass, that is still null is recorded as missing. The test fails if there
 * are any missing fields, or if 100 or fewer screens were found.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartenix.biqin.R;
import com.gartenix.openapi.view.annatation.ContentView;
import com.gartenix.openapi.view.annatation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every screen's layout holds each view its class (and its base classes) binds, of a type the
 * field takes: the layout is inflated and handed to the app's own injector.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

	@Test
	public void everyLayoutHoldsTheViewsItsClassBinds() throws Exception {
		// The app theme is applied so layouts that use theme attributes can inflate.
		Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		List<String> missing = new ArrayList<String>();
		int screens = 0;
		for (Class<?> clazz : appClasses()) {
			ContentView contentView = ActivityHelper.findContentView(clazz);
			boolean activity = Activity.class.isAssignableFrom(clazz);
			boolean fragment = android.support.v4.app.Fragment.class.isAssignableFrom(clazz);
			// Skipped: classes without a content layout, abstract ones, and classes that are
			// neither activity nor support fragment.
			if (contentView == null || Modifier.isAbstract(clazz.getModifiers()) || !(activity || fragment)) {
				continue;
			}
			screens++;
			// Each screen needs a public no-argument constructor; it is built without any
			// lifecycle call.
			Object target = clazz.getDeclaredConstructor().newInstance();
			ViewGroup parent = new FrameLayout(context);
			// The parent only supplies layout parameters; attachToRoot false makes root the layout
			// itself.
			final View root = LayoutInflater.from(context).inflate(contentView.value(), parent, false);
			// The base type names where inject stops; lookups go through the inflated root only.
			ActivityHelper.inject(target, activity ? Activity.class : android.support.v4.app.Fragment.class,
					new ActivityHelper.ViewFinder() {
						@Override
						public View findViewById(int id) {
							return root.findViewById(id);
						}
					}, context.getResources());
			// Walks up the superclasses so inherited bindings are checked, stopping at the first
			// android. class.
			for (Class<?> c = clazz; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					Resource resource = field.getAnnotation(Resource.class);
					// Unannotated fields, id 0, non-View types and static fields are not checked.
					if (resource == null || resource.value() == 0 || !View.class.isAssignableFrom(field.getType())
							|| Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					// A field still null after injection had no view of a type it takes in the
					// layout.
					if (field.get(target) == null) {
						missing.add(clazz.getSimpleName() + "." + field.getName() + " ("
								+ context.getResources().getResourceEntryName(resource.value()) + ")");
					}
				}
			}
		}
		// Guards against an empty scan: if target/classes is not found, listFiles gives null, no
		// screen is checked, and the missing list alone would pass.
		assertTrue("screens found: " + screens, screens > 100);
		assertTrue("views missing from layouts: " + missing, missing.isEmpty());
	}

	private static List<Class<?>> appClasses() throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Relative path, resolved against the working directory the tests run in.
		File root = new File("target/classes");
		for (String dir : new String[]{"com/gartenix/biqin", "unnamed"}) {
			collect(root, new File(root, dir), classes);
		}
		return classes;
	}

	private static void collect(File root, File dir, List<Class<?>> classes) throws ClassNotFoundException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(root, file, classes);
			} else if (file.getName().endsWith(".class") && !file.getName().contains("$")
					&& !file.getName().startsWith("R.") && !file.getName().equals("R.class")) {
				String name = root.toPath().relativize(file.toPath()).toString();
				// For example unnamed/Foo.class becomes unnamed.Foo, dropping the six characters
				// of .class.
				name = name.substring(0, name.length() - 6).replace(File.separatorChar, '.');
				// initialize false loads the class without running its static initialisers.
				classes.add(Class.forName(name, false, LayoutBindingTest.class.getClassLoader()));
			}
		}
	}
}
