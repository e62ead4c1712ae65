/*
 * Empty abstract base type that declares only a public no-argument constructor.
 */
package gedi;

public abstract class AbstractGediHandler {
    public AbstractGediHandler() {
    }

}
