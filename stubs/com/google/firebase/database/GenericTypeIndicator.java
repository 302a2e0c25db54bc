// Stand-in for the Firebase SDK, which no registry here serves: subclass it anonymously
// (new GenericTypeIndicator<HashMap<String, Object>>() {}) so that T can be read from
// getClass().getGenericSuperclass().
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
