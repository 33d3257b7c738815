/*
 * Declares an empty AppCompatActivity that ContactUs's back button is expected to start.
 */
package com.mivanex.creditcard.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class Home extends AppCompatActivity {
}
