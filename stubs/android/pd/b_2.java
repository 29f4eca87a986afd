package pd;

/**
 * Stand-in for Firebase's inject Provider (R8 name pd.b_2) as the Firebase Performance module
 * names it: a type only.
 */
public interface b_2<T> {
}
