// Stand-in for androidx.core.app.Person (AndroidX is not served here): the sender or user of a
// messaging notification, turned into a framework android.app.Person on API 28+.
package androidx.core.app;


public class Person {
    /**
     * Keeps only the name; AndroidX Person also carries icon, URI, key, bot and important.
     */
    final CharSequence mName;

    Person(Builder builder) {
        mName = builder.mName;
    }

    public CharSequence getName() {
        return mName;
    }

    android.app.Person toAndroidPerson() {
        return new android.app.Person.Builder().setName(mName).build();
    }

    static Person fromAndroidPerson(android.app.Person person) {
        return new Builder().setName(person.getName()).build();
    }

    public static class Builder {
        CharSequence mName;

        public Builder() {
        }

        public Builder setName(CharSequence name) {
            mName = name;
            return this;
        }

        public Person build() {
            return new Person(this);
        }
    }
}
