/*
 * Holds two immutable values of independent types; toString prints e.g. Tuple{first=a, second=1}.
 */
package app.server.select;

public class Tuple<A, B> {

    public final A first;
    public final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString() {
        return "Tuple{"
                + "first=" + first
                + ", second=" + second +
                '}';
    }
}
