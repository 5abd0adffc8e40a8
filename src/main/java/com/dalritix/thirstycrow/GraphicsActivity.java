/*
 * Activity subclass whose onCreate and setContentView only hand on to the Activity versions,
 * adding nothing of their own.
 */
package com.dalritix.thirstycrow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

class GraphicsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }    
    @Override
    public void setContentView(View view) 
    {
        super.setContentView(view);
    }
  
}
