/*
 * Stand-in for Google Play services' plus People API: the signed-in person ("me") and the three
 * people visible to them. Loading by id finds any of these; unknown ids are left out of the
 * (successful) result. Every call fails while the client is not connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class People {
    public static final int ORDER_BY_ALPHABETICAL = 0;
    public static final int ORDER_BY_BEST = 1;

    /**
     * The id that load() takes for the signed-in person.
     */
    public static final String ME = "me";
    public static final String CURRENT_PERSON_ID = "100000000000000000001";

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();

        String getNextPageToken();
    }

    private final Person mMe = new Person(CURRENT_PERSON_ID, "Dana Example",
            new Person.Name("Dana", "Example"), Person.GENDER_FEMALE, image(CURRENT_PERSON_ID));

    /**
     * Kept in "best" order; the third has no gender and no image.
     */
    private final List<Person> mVisible = Arrays.asList(
            new Person("100000000000000000004", "Casey Example",
                    new Person.Name("Casey", "Example"), Person.GENDER_NONE, null),
            new Person("100000000000000000002", "Alice Example",
                    new Person.Name("Alice", "Example"), Person.GENDER_FEMALE, image("100000000000000000002")),
            new Person("100000000000000000003", "Bob Example",
                    new Person.Name("Bob", "Example"), Person.GENDER_MALE, image("100000000000000000003")));

    People() {
    }

    private static Person.Image image(String id) {
        return new Person.Image("https://images.example.com/people/" + id + "/photo.jpg");
    }

    /**
     * The signed-in person, or null while the client is not connected.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        checkApi(client);
        return client.isConnected() ? mMe : null;
    }

    /**
     * The known people among personIds ("me" is the signed-in person), in the order asked.
     */
    public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
        checkApi(client);
        if (!client.isConnected()) {
            return failed(notConnected());
        }
        List<Person> found = new ArrayList<Person>();
        for (String id : personIds) {
            Person person = find(id);
            if (person != null) {
                found.add(person);
            }
        }
        return new PendingResult<LoadPeopleResult>(
                new LoadResult(new Status(Status.SUCCESS), new PersonBuffer(found), null));
    }

    /**
     * All visible people on one page, so there is never a next page token and any given page token
     * is unknown.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
        checkApi(client);
        if (!client.isConnected()) {
            return failed(notConnected());
        }
        if (pageToken != null) {
            return failed(new Status(Status.ERROR, "Unknown page token: " + pageToken));
        }
        List<Person> people = new ArrayList<Person>(mVisible);
        if (orderBy == ORDER_BY_ALPHABETICAL) {
            Collections.sort(people, new Comparator<Person>() {
                @Override
                public int compare(Person a, Person b) {
                    return a.getDisplayName().compareTo(b.getDisplayName());
                }
            });
        }
        return new PendingResult<LoadPeopleResult>(
                new LoadResult(new Status(Status.SUCCESS), new PersonBuffer(people), null));
    }

    private Person find(String id) {
        if (ME.equals(id) || mMe.getId().equals(id)) {
            return mMe;
        }
        for (Person person : mVisible) {
            if (person.getId().equals(id)) {
                return person;
            }
        }
        return null;
    }

    private static void checkApi(GoogleApiClient client) {
        if (!client.hasApi(Plus.API)) {
            throw new IllegalStateException("Plus.API was not added to this GoogleApiClient.");
        }
    }

    private static Status notConnected() {
        return new Status(Status.SIGN_IN_REQUIRED, "GoogleApiClient is not connected.");
    }

    private static PendingResult<LoadPeopleResult> failed(Status status) {
        return new PendingResult<LoadPeopleResult>(
                new LoadResult(status, new PersonBuffer(new ArrayList<Person>()), null));
    }

    private static final class LoadResult implements LoadPeopleResult {
        private final Status mStatus;
        private final PersonBuffer mPersonBuffer;
        private final String mNextPageToken;

        LoadResult(Status status, PersonBuffer personBuffer, String nextPageToken) {
            mStatus = status;
            mPersonBuffer = personBuffer;
            mNextPageToken = nextPageToken;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public PersonBuffer getPersonBuffer() {
            return mPersonBuffer;
        }

        @Override
        public String getNextPageToken() {
            return mNextPageToken;
        }

        @Override
        public String toString() {
            return "LoadPeopleResult{" + mStatus + "}";
        }
    }
}
