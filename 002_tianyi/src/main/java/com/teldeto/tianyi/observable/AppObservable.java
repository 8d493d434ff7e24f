/*
 * Every notifyObservers call reaches the observers. java.util.Observable clears the change flag
 * again once it has told them.
 */
package com.teldeto.tianyi.observable;

import java.util.Observable;

/**
 * Base of the app's observables. Callers only call notifyObservers, so the change flag is set
 * here; without it java.util.Observable tells no observer.
 */
public class AppObservable extends Observable {

    /**
     * notifyObservers() hands on to this method with null, so both forms set the flag.
     */
    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
