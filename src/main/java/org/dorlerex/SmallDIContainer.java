/*
 * Registers annotated classes by component name once, at class initialization, then builds a fresh
 * object graph on each getComponent call. Each component is created through its public no-arg
 * constructor. Every @Injection field is filled through its public setter by recursively resolving
 * the named component. The object is then handed to Interceptor, which may wrap it. A chain of
 * names per branch detects circular dependencies.
 */
package org.dorlerex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dorlerex.annotation.Component;
import org.dorlerex.annotation.Injection;
import org.dorlerex.internal.ContainerClassLoader;
import org.dorlerex.internal.Interceptor;

public class SmallDIContainer {

	/**
	 * The null initializer sits above the static block, so it runs first; placed below, it would
	 * reset the built container.
	 */
	static SmallDIContainer container = null;
	/**
	 * Maps component name to class; only written during static initialization.
	 */
	private HashMap<String, Class> moduleMap = null;
	static {
		// The container must exist before initializeModule, which writes into container.moduleMap.
		container = new SmallDIContainer();
		initializeModule();
	}

	//シングルトン化
	private SmallDIContainer() {
		moduleMap = new HashMap<String, Class>();
	}

	public static SmallDIContainer getContainer() {
		return container;
	}

	/**
	 * 対象をロードし、component名に対してクラスが紐づく
	 */
	private static void initializeModule() {
		ContainerClassLoader loader = new ContainerClassLoader();
		List<Class> classes = loader.getClasses();
		for (Class claz : classes) {
			Component component = (Component) claz.getAnnotation(Component.class);
			if (component == null) {
				continue;
			}
			String componentName = component.name();
			//component名が一意であるかどうかのvalidate
			if (container.moduleMap.get(componentName) != null) {
				throw new RuntimeException(componentName + "が二重登録されています");
			}
			container.moduleMap.put(componentName, claz);
		}
	}

	/**
	 * 返り値はObjectとする
	 * 引数の型であるComponent型にキャストするのは呼び出し側の役目
	 * @param componentName
	 * @return
	 */
	public Object getComponent(String componentName) {

		// No instances are cached: every call constructs new objects for the whole dependency
		// tree.
		ArrayList<String> componentChain = new ArrayList<String>();
		return getComponent(componentName, componentChain);

	}

	/**
	 * 再帰で循環参照を防ぐ
	 * @param componentName
	 * @param componentChain
	 * @return
	 */
	private Object getComponent(String componentName, ArrayList<String> componentChain) {

		// For example, if A injects B and B injects A, resolving A reaches A again with chain [A,
		// B] and fails.
		if (componentChain.contains(componentName)) {
			throw new RuntimeException("循環参照が発生しました：" + componentChain.toString());
		}
		componentChain.add(componentName);

		try {
			Class claz = moduleMap.get(componentName);
			if (claz == null) {
				throw new RuntimeException(componentName + "はcomponentとして登録されていません");
			}

			//空のコンストラクタのみを使う
			Constructor constructor = claz.getConstructor((Class[]) null);
			// A null argument array is treated as empty, so a public no-arg constructor is
			// required.
			Object component = constructor.newInstance((Object[]) null);
			//対象のcomponentに対して、フィールドインジェクション
			fieldInjection(component, componentChain);

			// Dependencies are set on the raw object before wrapping, so setters never pass
			// through the proxy.
			return new Interceptor().wrap(component);

		} catch (RuntimeException re) {
			// Our own runtime exceptions pass through unwrapped so their messages stay readable.
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void fieldInjection(Object component, ArrayList<String> componentChain) {

		ArrayList<Field> fields = getFields(component.getClass());
		for (Field field : fields) {
			Injection injection = field.getAnnotation(Injection.class);
			//注入指示されていない場合
			if (injection == null) {
				continue;
			}

			// Each field gets its own copy of the chain, so sibling fields may share a component
			// without being reported as circular.
			Object injectionObject = getComponent(injection.component(), new ArrayList<String>(componentChain));

			String fieldName = field.getName();
			// For example, field bus4 gives setter name setBus4.
			String setterName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);

			//セッターで注入
			try {
				// getMethod finds public methods, including inherited ones such as
				// AbstractBusiness.setBus4, and needs the exact field type as the parameter type.
				Method setter = component.getClass().getMethod(setterName, field.getType());
				setter.invoke(component, injectionObject);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(component.getClass().getName() + "においてセッター" + setterName
						+ "が定義されていません。");
			} catch (RuntimeException re) {
				throw re;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

	private ArrayList<Field> getFields(Class claz) {
		//Object型まで行ったら終わりにする
		if (claz.equals(Object.class)) {
			return new ArrayList<Field>();
		}
		// Declared fields include private ones, and the recursion adds superclass fields, which is
		// how bus4 is found for BusinessImpl3.
		ArrayList<Field> fieldsList = new ArrayList<Field>(Arrays.asList(claz.getDeclaredFields()));
		fieldsList.addAll(getFields(claz.getSuperclass()));
		return fieldsList;
	}
}
