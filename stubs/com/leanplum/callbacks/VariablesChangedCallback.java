// Stand-in for the Leanplum SDK's VariablesChangedCallback: told when the variables have their
// values.
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback {
    public abstract void variablesChanged();
}
