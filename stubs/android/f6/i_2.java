package f6;

/**
 * Stand-in for the data transport's TransportFactory (R8 name f6.i_2) as the Firebase Performance
 * module names it: a type only.
 */
public interface i_2 {
}
