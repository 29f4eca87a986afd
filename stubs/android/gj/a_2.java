package gj;

/**
 * Stand-in for javax.inject.Provider (R8 name gj.a_2), as the Firebase Performance module uses it.
 */
public interface a_2<T> {
    T get();
}
