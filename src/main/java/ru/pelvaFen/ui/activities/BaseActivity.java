/*
 * Empty base class over AppCompatActivity, which MainActivity extends.
 */
package ru.pelvaFen.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
