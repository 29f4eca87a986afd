package app.work;

import androidx.work.Data;
import androidx.work.Logger;

import java.util.List;

/**
 * 将多个输入合并为一个单一的 {@link Data} 的抽象类。
 *
 */
public abstract class InputMerger {

	/**
	 * Subclasses are created by class name through reflection, so they need a public no-argument
	 * constructor.
	 */
	private static final String TAG = Logger.tagWithPrefix("InputMerger");

	/**
     * 从 className 中创建一个新的实例。
     *
     * @param className 类名
     *
     * @return 一个实例，或者 {@code null} 如果无法创建这个类的实例
     */
	public static InputMerger fromClassName(String className) {
		try {
			Class<?> clazz = Class.forName(className);
			return (InputMerger)clazz.newInstance();
		} catch (Exception e) {
			Logger.get().error(TAG, "Trouble instantiating + " + className, e);
		}
		return null;
	}

	/**
	 * 把多个输入合并到一个单一的 {@link Data}。
	 *
	 * @param inputs 要合并的输入
	 * @return 合二为一的输出
	 */
	public abstract Data merge(List<Data> inputs);

}
