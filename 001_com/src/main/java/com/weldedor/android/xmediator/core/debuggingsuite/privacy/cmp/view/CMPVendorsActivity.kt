/*
 * Shows each network's consent state in a debugging screen. On creation the activity gets a view
 * model from DIComponent and binds its toolbar and list. It then collects the view model's consent
 * flow on a main-thread scope. Each successful result is rendered as subtitled groups of vendor
 * rows: unsupported and not-granted groups first in red, granted groups after in the normal color.
 * Destroying the activity cancels both the view model's scope and its own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CMPVendorsActivity : Activity() {

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Launching CMPVendorsActivity" }
            context.startActivity(Intent(context, CMPVendorsActivity::class.java))
        }
    }

    /**
     * Main-dispatcher scope that owns the collecting coroutine; onDestroy cancels it so the
     * collector stops adding rows to a destroyed activity.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var viewModel: CMPVendorsViewModel
    private lateinit var binding: CMPVendorsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)

        // The layout must be set before setupViews, because the binding looks up the toolbar and
        // list by id in this content view.
        setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)

        this.actionBar?.hide()

        // Order matters: the lateinit view model and scope must exist before observeViewModel, and
        // the binding must exist before any emission reaches the row-building code.
        setupFields()
        setupViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Stops the view model's upstream collection first, then the scope that writes into the
        // views.
        viewModel.onCleared()
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        viewModel = DIComponent.createCMPVendorsViewModel()
        mainScope = CoroutineScope(CoroutineDispatchers().main)
    }

    private fun setupViews() {
        binding = CMPVendorsActivityBinding.bind(this)
        binding.toolbar.setNavigationAction {
            finish()
        }
    }

    private fun observeViewModel() {
        mainScope.launch {
            // The state flow replays its current value, which starts as NotAvailable and is
            // skipped; any other non-Success value is dropped by the safe cast below.
            viewModel.networksConsent.collect { networksConsent ->
                if (networksConsent == NetworksConsent.NotAvailable) return@collect
                (networksConsent as? NetworksConsent.Success)?.let {
                    // Groups are appended in this fixed order, and an empty group gets neither a
                    // subtitle nor rows. Unsupported and not-granted rows pass isDisabled as true
                    // to get a red name.
                    if (it.unavailableNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_unsupported)
                        it.unavailableNetworks.forEach { unsupportedItem ->
                            addCmpVendorView(binding.networksConsentList, unsupportedItem, true)
                        }
                    }
                    if (it.tcfNotGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_not_granted)
                        it.tcfNotGrantedNetworks.forEach { consentItem ->
                            addCmpVendorView(binding.networksConsentList, consentItem, true)
                        }
                    }
                    if (it.acNotGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_not_granted)
                        it.acNotGrantedNetworks.forEach { consentItem ->
                            addCmpVendorView(binding.networksConsentList, consentItem, true)
                        }
                    }
                    // Granted groups keep the default isDisabled of false, so names use the
                    // on-background color.
                    if (it.tcfGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_tcf_granted)
                        it.tcfGrantedNetworks.forEach { consentItem ->
                            addCmpVendorView(binding.networksConsentList, consentItem)
                        }
                    }
                    if (it.acGrantedNetworks.isNotEmpty()) {
                        addSubtitle(binding.networksConsentList, R.string.com_weldedor_string_ac_granted)
                        it.acGrantedNetworks.forEach { consentItem ->
                            addCmpVendorView(binding.networksConsentList, consentItem)
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one row without attaching it, so it picks up the parent's layout params, then fills
     * it in and adds it at the end of the parent.
     */
    private fun addCmpVendorView(parent: LinearLayout, networkConsent: NetworkConsent, isDisabled: Boolean = false) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.com_weldedor_list_item_cmp_vendor, parent, false)
        with(view.findViewById<TextView>(R.id.name)) {
            text = networkConsent.name
            setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (isDisabled) R.color.com_weldedor_color_x3m_red else R.color.com_weldedor_color_on_background
                )
            )
        }

        val vendorId = networkConsent.vendorId
        val vendorIdTextView = view.findViewById<TextView>(R.id.vendorId)
        // For example, an id of 755 is passed as the string "755" into the vendor id format
        // string; a null id hides the line with GONE, so it takes no space.
        if (vendorId != null) {
            vendorIdTextView.visibility = View.VISIBLE
            vendorIdTextView.text = parent.context.getString(
                R.string.com_weldedor_string_vendor_id,
                vendorId.toString()
            )
        } else {
            vendorIdTextView.visibility = View.GONE
        }
        parent.addView(view)
    }

    /**
     * The subtitle layout's root must itself be a TextView, or the cast throws ClassCastException.
     */
    private fun addSubtitle(parent: LinearLayout, stringResId: Int) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.com_weldedor_list_item_cpm_list_subtitle, parent, false)
        (view as TextView).let {
            it.text = getString(stringResId)
        }
        parent.addView(view)
    }

    internal class CMPVendorsActivityBinding private constructor(
        val toolbar: X3MToolbar,
        val networksConsentList: LinearLayout
    ) {
        companion object {
            /**
             * The only way to build the binding; it must run after setContentView so both ids
             * resolve.
             */
            fun bind(activity: CMPVendorsActivity): CMPVendorsActivityBinding {
                return CMPVendorsActivityBinding(
                    activity.findViewById(R.id.toolbar),
                    activity.findViewById(R.id.networks_consent_list)
                )
            }
        }
    }
}
