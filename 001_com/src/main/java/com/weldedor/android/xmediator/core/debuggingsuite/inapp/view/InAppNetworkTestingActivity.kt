/*
 * Shows the partners available for in-app network testing and lets the user start or stop a test
 * through confirmation dialogs. onCreate builds the view model, the adapter and a main-thread
 * coroutine scope. It then wires the list and starts collecting the view model's networks and
 * navigation flows. Each networks emission records the selected index and refreshes the adapter. A
 * row click compares its position with that index to pick the stop dialog or the start dialog.
 * Confirming a dialog calls back into the view model, and an Exit navigation event closes the
 * activity.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.Navigation
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InAppNetworkTestingActivity : Activity() {

    private lateinit var viewModel: InAppNetworkTestingContract
    private lateinit var adapter: NetworksListAdapter
    private lateinit var mainScope: CoroutineScope

    /**
     * This holds -1 when no partner is selected, because indexOfFirst returns -1 when nothing
     * matches.
     */
    private var previousSelectedNetwork: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        actionBar?.hide()

        // The order matters, because setupViews reads the adapter and observeViewModel reads
        // mainScope, and both are lateinit values set in setupFields.
        setupFields()
        setupViews()
        observeViewModel()
    }

    override fun onDestroy() {
        // Clearing the listener stops a late row click from opening a dialog on a finishing
        // activity. Cancelling the scope ends both flow collections.
        adapter.onItemClickListener = null
        mainScope.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        // The Main dispatcher lets the collectors update the adapter and call finish directly.
        mainScope = CoroutineScope(Dispatchers.Main)
        viewModel = DIComponent.createInAppNetworkTestingViewModel()
        adapter = NetworksListAdapter()
        adapter.onItemClickListener = ::showConfirmationDialog
    }

    private fun setupViews() {
        findViewById<ListView>(R.id.networksList).run {
            adapter = this@InAppNetworkTestingActivity.adapter
            // The recycler listener lets each row's remote image release its state when the row
            // scrolls off screen.
            setRecyclerListener { (it as NetworkItemView).onViewRecycled() }
        }

        findViewById<X3MToolbar>(R.id.toolbar).setNavigationAction { finish() }
    }

    private fun observeViewModel() {
        mainScope.launch {
            viewModel.networks.collect {
                // The index is stored before the list is submitted, so clicks on the new rows
                // compare against the selection of that same list.
                previousSelectedNetwork = it.indexOfFirst { network -> network.isSelected }
                adapter.submitList(it)
            }
        }

        mainScope.launch {
            viewModel.navigation.collect {
                when (it) {
                    is Navigation.Exit -> finish()
                }
            }
        }
    }

    private fun showConfirmationDialog(networkPosition: Int) {
        // For example, if the partner at index 2 is selected, tapping row 2 offers to stop the
        // test. Tapping row 0 offers to start a test on partner 0.
        if (networkPosition == previousSelectedNetwork) showStopTestDialog() else showSelectNewNetworkDialog(networkPosition)
    }

    private fun showSelectNewNetworkDialog(networkPosition: Int) {
        // The position is captured when the dialog is built and is sent to onNetworkSelected only
        // if the user confirms.
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                viewModel.onNetworkSelected(networkPosition)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ -> viewModel.stopTest() }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    companion object {
        /**
         * This is the entry point used to open the screen, and it logs each launch under the
         * debugging suite category.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Launching InAppNetworkTestingActivity" }
            context.startActivity(Intent(context, InAppNetworkTestingActivity::class.java))
        }
    }
}
