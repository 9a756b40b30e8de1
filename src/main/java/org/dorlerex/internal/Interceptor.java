/*
 * Decides how a freshly built component is exposed. Classes without @Log are returned as they are.
 * Classes with @Log are wrapped in a JDK dynamic proxy that implements every interface gathered
 * from the class hierarchy. The proxy prints start, end or abend lines around each call.
 */
package org.dorlerex.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dorlerex.annotation.Log;

public class Interceptor {

	public Object wrap(Object component) {

		return logIntercept(component);
	}

	/**
	 * DIコンテナは一般的にaspectとなるものはこのアプリ内でさえ、できるだけ組み込んだほうが良い
	 * コンテナ自体がこういったコンポーネントのインターセプトを担うことで、
	 * 簡単に出力系や、振る舞い制御系のコンポーネントの注入ができるようにする
	 * ここでは、Log呼び出しの前後にログ出力を行う（梱包）コンポーネントを注入
	 * @param component
	 * @return
	 */
	private Object logIntercept(Object component) {

		Class claz = component.getClass();

		// Only the concrete class's own annotation counts here.
		Log log = (Log) claz.getAnnotation(Log.class);
		//対象でない場合
		if (log == null) {
			return component;
		}

		//proxyを生成する方法を模索したが
		//InvocationHandlerはインターフェースを実装しているクラスにのみ対応しているようだ。

		//インターフェースの取得
		Class[] interfaces = getInterfaces(claz);

		InvocationHandler handler = new InvocationHandler() {
			//生成されたproxyがリフレクションでのメソット呼び出し時に
			//ここでhookされるようになる

			public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
				// Every proxied method, including toString, equals and hashCode, passes through
				// here and is logged.
				System.out.println("[log]" + component.getClass().toString() + "." + method.getName()
						+ " :start at " + new Date());
				try {
					// The call goes to the real component, so nested calls on its injected proxies
					// log inside this one.
					Object ret = method.invoke(component, args);
					System.out.println("[log]" + component.getClass().toString() + "." + method.getName()
							+ " :end at " + new Date());
					return ret;
				} catch (InvocationTargetException e) {
					// The underlying exception is thrown on, so callers see the original type, not
					// the reflective wrapper.
					System.out.println("[log]" + component.getClass().toString() + "." + method.getName()
							+ " :abend at " + new Date());
					//ラッピングされた例外を返す
					throw e.getTargetException();
				}

			}
		};

		// The proxy is castable only to the collected interfaces, never to the component's class.
		return Proxy.newProxyInstance(claz.getClassLoader(), interfaces, handler);
	}

	/**
	 * スーパークラスまで再起を行い全てのインターフェースをのぞみそのリストを返す
	 * @param claz
	 * @return
	 */
	private Class[] getInterfaces(Class claz) {

		//クラス自身が実装しているインターフェース
		Class[] directInterfaces = claz.getInterfaces();
		// For BusinessImpl3 this list is empty, and the superclass adds Business and Serializable.
		List<Class> directInterfacesList = new ArrayList<Class>(Arrays.asList(directInterfaces));
		//スーパークラスが実装しているインターフェース
		Class superClass = claz.getSuperclass();
		if (superClass != null) {
			// Recursion ends at Object, whose superclass is null.
			Class[] superInterfaces = getInterfaces(superClass);
			//重複したインターフェースではproxyを生成できないため、スーパークラス側に寄せる
			directInterfacesList.removeAll(Arrays.asList(superInterfaces));
			// Removing before appending leaves each interface once, since the proxy factory
			// rejects repeats.
			directInterfacesList.addAll(Arrays.asList(superInterfaces));
		}

		return directInterfacesList.toArray(new Class[0]);
	}
}
