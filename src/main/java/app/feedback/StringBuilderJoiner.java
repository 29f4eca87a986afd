/*
 * Joins two partial StringBuilders by appending the second, as a reduce combiner.
 */
package app.feedback;

import java.util.function.BinaryOperator;

public final class StringBuilderJoiner implements BinaryOperator<StringBuilder> {
    @Override
    public final StringBuilder apply(StringBuilder t, StringBuilder u) {
        return t.append(u);
    }
}
