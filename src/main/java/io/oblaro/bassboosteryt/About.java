/*
 * Shows an about screen as a preference list loaded from R.xml.about inside the R.layout.about
 * layout, with a toolbar whose navigation icon closes the activity. Before the layout is set up,
 * onCreate parses the "teme_preference" setting into themeSetting. On releases below Lollipop,
 * onCreateView supplies AppCompat versions of common widgets when the framework creates none.
 * onPostCreate runs after the content exists, so it can find the list and insert the toolbar at
 * the top of the list's layout. When a nested PreferenceScreen opens its own dialog, the dialog
 * window is given a copy of this activity's window background.
 */
package io.oblaro.bassboosteryt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class About extends PreferenceActivity
{

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		
		// The stored value is a string, with "-1" as the default when no theme has been chosen.
		// Integer.parseInt throws NumberFormatException if the stored text is not a whole number.
		SharedPreferences themeChanger = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String temeValue = themeChanger.getString("teme_preference", "-1");
		themeSetting = Integer.parseInt(temeValue);
		
		super.onCreate(savedInstanceState);

    	addPreferencesFromResource(R.xml.about);
		setContentView(R.layout.about);
		
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		// The framework's own view wins whenever it creates one. The AppCompat substitutes below
		// are only tried when this returns null.
		final View view = super.onCreateView(name, context, attrs);
		if(view != null)
			return view;
 
		// Below api v21, we use support widgets.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			// A switch on a String compares with equals, so only these exact unqualified tag names
			// match.
			switch(name)
			{
				case "EditText":
					return new AppCompatEditText(this, attrs);
				case "Spinner":
					return new AppCompatSpinner(this, attrs);
				case "CheckBox":
					return new AppCompatCheckBox(this, attrs);
				case "RadioButton":
					return new AppCompatRadioButton(this, attrs);
				case "CheckedTextView":
					return new AppCompatCheckedTextView(this, attrs);
			}
		}
		// Returning null tells the inflater to create the view the normal way.
		return null;
	}

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // android.R.id.home is the up or home icon in the action bar, and here it simply
            // closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        // Returning false leaves every other menu item unhandled so it can be processed elsewhere.
        return false;
    }
    
	
	private class NavigationClickListener implements OnClickListener
	{
		@SuppressWarnings("unused")
		private final Activity activity;
		public NavigationClickListener(Activity activity)
		{
			this.activity = activity;
		}
		/*
		 *  Method with the task that will be performed when the user click the navigation icon
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v)
		{
			// finish() resolves to the enclosing About activity, not to the stored activity field.
			finish(); //In this case, finish the current activity
		}
	}

	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		
		//From API 14 on, the toolbar is inserted at the top of the list's layout
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The list is assumed to sit three levels below a LinearLayout. If the layout
			// hierarchy differs, the cast throws ClassCastException, or a null parent throws
			// NullPointerException.
			final LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
		    // Inflating with attachToRoot false uses root only to build LinearLayout layout
		    // params. The bar is then added by hand at index 0 so it sits above everything else.
		    final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.about_toolbar, root, false);
		    root.addView(bar, 0); // insert at top
		    bar.setNavigationOnClickListener(new NavigationClickListener(this));
		}
		else
		{
			final ViewGroup root = (ViewGroup) findViewById(android.R.id.list);
		    final Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.about_toolbar, root, false);
		    bar.setNavigationOnClickListener(new NavigationClickListener(this));
		}
	}
	
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		super.onPreferenceTreeClick(preferenceScreen, preference);	
		
		// Only a nested PreferenceScreen that is currently showing its dialog is restyled.
		// newDrawable gives the dialog its own drawable built from the activity background's
		// shared constant state, instead of the same instance.
		if (preference != null && 
		            preference instanceof PreferenceScreen &&
		            ((PreferenceScreen)preference).getDialog() != null)
				{
				        ((PreferenceScreen)preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(
				        getWindow().getDecorView().getBackground().getConstantState().newDrawable());
				}
			
		// The click is always reported as not consumed, whatever the superclass returned.
		return false;

	}

	private int themeSetting;
}
