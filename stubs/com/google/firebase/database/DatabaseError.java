// Stand-in for the Firebase Realtime Database, a server that cannot be had here: an in-memory tree shared by the process.
package com.google.firebase.database;

public class DatabaseError {
}
