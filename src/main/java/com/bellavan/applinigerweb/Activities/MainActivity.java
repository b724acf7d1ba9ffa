/*
 * Hosts the main screen: a toolbar, a side drawer menu, a bottom bar and one frame layout that
 * shows one fragment at a time. Taps in both menus go through showPage, which maps a menu id to a
 * show method. Each show method creates its fragment once, caches it in a field, and swaps it into
 * the frame layout. After each tap the handler checks an item in the other menu, by position, so
 * the two menus agree. onCreate must fill the view fields before any tap arrives, since every
 * handler reads them.
 */
package com.bellavan.applinigerweb.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.bellavan.applinigerweb.R;
import com.bellavan.applinigerweb.fragments.CandidatesFragment;
import com.bellavan.applinigerweb.fragments.ContactFragment;
import com.bellavan.applinigerweb.fragments.EmployerFragment;
import com.bellavan.applinigerweb.fragments.HomeFragment;
import com.bellavan.applinigerweb.fragments.JobAdsFragment;
import com.bellavan.applinigerweb.fragments.JobSearchFragment;
import com.bellavan.applinigerweb.fragments.NewsletterFragment;
import com.bellavan.applinigerweb.fragments.PostJobFragment;
import com.bellavan.applinigerweb.fragments.ResourcesFragment;
import com.bellavan.applinigerweb.fragments.SearchFragment;

/**
 * This instance is registered as the drawer's item listener, which makes
 * onNavigationItemSelected(MenuItem) the drawer handler.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    // Views -----------------------------------------------------------------------------
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Each menu is updated from the other's handler: bottom taps check drawer items and drawer
     * taps check bottom items.
     */
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;

    // Fragments -----------------------------------------------------------------------------
    private Fragment homeFragment, othersFragment, candidateSpaceFragment, contactFragment,
            requestsFragment, employerSpaceFragment, newsletterFragment, publishAdsFragment, searchFragment,
            resourcesFragment;

    // Method to show the good page (fragment)
    private void showPage(int itemId){
        // Ids with no case leave the screen unchanged. Both menus pass their own item ids straight
        // in, so they must share these ids.
        switch (itemId){
            case R.id.accueil: {
                showHome();
                break;
            }

            case R.id.autres: {
                showOthers();
                break;
            }

            case R.id.espace_canditidat: {
                showCandidateSpace();
                break;
            }

            case R.id.contact: {
                showContact();
                break;
            }

            case R.id.demandes: {
                showRequests();
                break;
            }

            case R.id.espace_employeur: {
                showEmployerSpace();
                break;
            }

            case R.id.newletter: {
                showNewsletter();
                break;
            }

            case R.id.publier_annonces: {
                showPublishAds();
                break;
            }

            case R.id.recherche: {
                showSearch();
                break;
            }

            case R.id.ressources: {
                showResources();
                break;
            }
        }
    }

    // Show fragment method
    private void showFragment(Fragment fragment) {
        // The transaction chain runs only when this fragment is not already visible.
        if (!fragment.isVisible()) {
            // replace removes whatever fragment sits in the frame layout and adds this one, and
            // commit schedules the transaction instead of running it at once. Nothing is added to
            // the back stack, so Back never returns to the previous page.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_main_frame_layout, fragment)
                    .commit();
        }
    }

    // Handles a bottom navigation item selection and syncs the drawer menu
    private boolean onBottomItemSelected (MenuItem menuItem){
        // Only the two bottom ids are handled. Any other id does nothing but still returns true.
        // Bottom item accueil checks drawer position 0 and autres checks position 1, so the drawer
        // menu must list those two entries first.
        switch (menuItem.getItemId()){
            case R.id.accueil: {
                showPage(R.id.accueil);
                navigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.autres: {
                showPage(R.id.autres);
                navigationView.getMenu().getItem(1).setChecked(true);
                break;
            }
        }
        // Returning true lets the bottom bar show the tapped item as selected.
        return true;
    }

    // Show Home fragment
    private void showHome() {
        // The fragment is created on the first visit only; later visits reuse the same instance
        // from this field.
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }
        showFragment(homeFragment);
        // The title is cleared on every page, so the toolbar never shows a page name.
        toolbar.setTitle("");
    }

    // Show Job Ads fragment
    private void showOthers() {
        // This field holds a JobAdsFragment, and it is the page that the autres id shows.
        if (othersFragment == null) {
            othersFragment= JobAdsFragment.newInstance();
        }
        showFragment(othersFragment);
        toolbar.setTitle("");
    }

    // Show Candidates fragment
    private void showCandidateSpace(){
        if (candidateSpaceFragment == null) {
            candidateSpaceFragment = CandidatesFragment.newInstance();
        }
        showFragment(candidateSpaceFragment);
        toolbar.setTitle("");
    }

    // Show Contact fragment
        private void showContact(){
            if (contactFragment == null) {
                contactFragment= ContactFragment.newInstance();
            }
            showFragment(contactFragment);
            toolbar.setTitle("");
        }

    // Show Requests fragment
    private void showRequests(){
        if (requestsFragment == null) {
            // The demandes id shows a JobSearchFragment cached in this field.
            requestsFragment = JobSearchFragment.newInstance();
        }
        showFragment(requestsFragment);
        toolbar.setTitle("");
    }

    // Show Employer fragment
    private void showEmployerSpace(){
        if (employerSpaceFragment == null) {
            employerSpaceFragment = EmployerFragment.newInstance();
        }
        showFragment(employerSpaceFragment);
        toolbar.setTitle("");
    }

    // Show Newsletter fragment
    private void showNewsletter(){
        if (newsletterFragment == null){
            newsletterFragment = NewsletterFragment.newInstance();
        }
        showFragment(newsletterFragment);
        toolbar.setTitle("");
    }

    // Show PublishJob fragment
    private void showPublishAds(){
        // The publier_annonces id shows a PostJobFragment.
        if (publishAdsFragment == null){
            publishAdsFragment = PostJobFragment.newInstance();
        }
        showFragment(publishAdsFragment);
        toolbar.setTitle("");
    }

    // Show Search fragment
    private void showSearch(){
        if (searchFragment == null) {
            searchFragment = SearchFragment.newInstance();
        }
        showFragment(searchFragment);
        toolbar.setTitle("");
    }

    // show Resourcess fragment
    private void showResources(){
        if (resourcesFragment == null) {
            resourcesFragment = ResourcesFragment.newInstance();
        }
        showFragment(resourcesFragment);
        toolbar.setTitle("");
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The bottom bar tracks only two pages. accueil checks position 0 and autres checks
        // position 1. Every other drawer page also checks position 0, so the bottom bar shows the
        // first item while those pages are open.
        switch (item.getItemId()){
            case R.id.accueil: {
                showPage(R.id.accueil);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.autres: {
                showPage(R.id.autres);
                bottomNavigationView.getMenu().getItem(1).setChecked(true);
                break;
            }

            case R.id.espace_canditidat: {
                showPage(R.id.espace_canditidat);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.contact: {
                showPage(R.id.contact);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.demandes: {
                showPage(R.id.demandes);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.espace_employeur: {
                showPage(R.id.espace_employeur);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.newletter: {
                showPage(R.id.newletter);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.publier_annonces: {
                showPage(R.id.publier_annonces);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.recherche: {
                showPage(R.id.recherche);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }

            case R.id.ressources: {
                showPage(R.id.ressources);
                bottomNavigationView.getMenu().getItem(0).setChecked(true);
                break;
            }
            // This item opens the URL in whatever app handles ACTION_VIEW. It changes neither the
            // shown fragment nor the bottom bar.
            case R.id.activity_main_drawer_facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplejobs/")));
                break;
        }

        // This runs after every id, unknown ones included, so any drawer tap closes the drawer.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped drawer item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the drawer is open, Back closes it and the activity stays open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            // No fragment transaction is put on the back stack, so this Back leaves the activity
            // instead of stepping through earlier pages.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create the action bar and put a dummy title
        toolbar = findViewById(R.id.activity_main_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Create a drawer and pass it to an Action Bar Drawer Toggle
        drawerLayout = findViewById(R.id.activity_main_drawer_layout);
        // The toggle object gets this activity, the drawer layout and the toolbar. Registering it
        // as a drawer listener next makes drawerLayout report its drawer events to it.
        android.support.v7.app.b toggle = new android.support.v7.app.b(
                this,
                drawerLayout,
                toolbar
        );
        drawerLayout.addDrawerListener(toggle);

        // Sync the toggle indicator with the current drawer state
        toggle.setPosition(toggle.drawerLayout.isDrawerOpen(GravityCompat.START) ? 1.0F : 0.0F);
        // This block reads and writes the toggle's fields directly and only runs while
        // drawerIndicatorEnabled is true. descriptionRes is openDrawerContentDescRes when the
        // drawer is open and closeDrawerContentDescRes otherwise. It is passed with toggle.slider
        // to activityImpl.setActionBarUpIndicator.
        if (toggle.drawerIndicatorEnabled) {
            int descriptionRes = toggle.drawerLayout.isDrawerOpen(GravityCompat.START)
                    ? toggle.openDrawerContentDescRes : toggle.closeDrawerContentDescRes;
            // The warning is logged only when activityImpl reports that the navigation icon is not
            // visible and no earlier warning was recorded.
            if (!toggle.warnedForDisplayHomeAsUp && !toggle.activityImpl.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                // The flag is set after the warning is logged, so later calls skip logging while it
                // stays true.
                toggle.warnedForDisplayHomeAsUp = true;
            }
            // This is reached whether or not the warning was logged, so the indicator and
            // description are always set when the indicator is enabled.
            toggle.activityImpl.setActionBarUpIndicator(toggle.slider, descriptionRes);
        }

        // Create the drawer items navigation view
        navigationView = findViewById(R.id.activity_main_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Create the bottom items navigation view
        bottomNavigationView = findViewById(R.id.navigationBottom);
        // Bottom taps go to onBottomItemSelected, whose result is returned to the bottom bar.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onBottomItemSelected(item));

        // Show the Accueil page if no fragment used to show
        if (getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_layout) == null) {
            // After a recreation the fragment manager restores the last fragment into the frame
            // layout, so this branch runs only on a fresh start. The cached fragment fields start
            // out null again, so the next visit to a page creates a new instance.
            showPage(R.id.accueil);
            // The checks use positions: item 0 in each menu is taken to be the accueil entry.
            navigationView.getMenu().getItem(0).setChecked(true);
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }
    }
}
