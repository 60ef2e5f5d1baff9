/*
 * Empty event-argument type with no state or behaviour.
 */
package com.meldalia.netturnews.library.validation;

public class EventArgs {
    public EventArgs() {

    }
}
