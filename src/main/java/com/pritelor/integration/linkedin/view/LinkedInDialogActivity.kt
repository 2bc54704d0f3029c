package com.pritelor.integration.linkedin.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ids.LinkedInComponent
import com.pritelor.core.model.Product
import linkedin.login.LinkedInLoginManager
import linkedin.login.LoginResult

/**
 * The LinkedIn sign-in screen (route /login_linkedin) that a LinkedIn call opens when the member
 * is not signed in: runs the sign-in and tells the waiting call whether it succeeded.
 */
class LinkedInDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = Product.getInstance().getComponent(LinkedInComponent::class.java)
        LinkedInLoginManager(component).login(this) { result ->
            if (result is LoginResult.Success) {
                component.getLoginManager().notifyLoginResult(true)
            }
            finish()
        }
    }
}
