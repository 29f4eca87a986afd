package app.work;

/**
 * A {@link InputMergerFactory} can be used to create an {@link InputMerger} at runtime.
 *
 */
public abstract class InputMergerFactory {

    /**
     * Creates an {@link InputMergerFactory} that finds no merger of its own, so that
     * {@link #createInputMerger(String)} falls back to {@link InputMerger#fromClassName(String)}.
     *
     * @return The default {@link InputMergerFactory} instance.
     */
    public static InputMergerFactory createDefault() {
        return new InputMergerFactory() {
            @Override
            public InputMerger findInputMerger(String className) {
                return null;
            }
        };
    }

    /**
     * Creates a new {@link InputMerger} instance from the {@code className} specified.
     *
     * @param className The class name of the input merger
     * @return A new instance of {@link InputMerger}
     */
    public final InputMerger createInputMerger(String className) {
        // The subclass is asked first. Reflection is only the fallback, and it can still return
        // null.
        InputMerger inputMerger = findInputMerger(className);
        if (inputMerger == null) {
            inputMerger = InputMerger.fromClassName(className);
        }

        return inputMerger;
    }

    /**
     * Creates a new {@link InputMerger} instance from the {@code className} specified.
     *
     * @param className The class name of the input merger
     * @return A new instance of {@link InputMerger} if it can be created by this factory.
     *         Will return {@code null} otherwise.
     */
    public abstract InputMerger findInputMerger(String className);
}
