package ru.ixrotor.deplus;

import android.app.Activity;

// First version that compiles; its issue writes the screen.
public class List3 extends Activity {
}
