/*
 * Main screen with two pages in a ViewPager: a MapFragment that is given the pager, and a
 * FragmentGridMain. It opens on the grid. After setup, a stored user who still has to accept the
 * terms is sent to TermsUserAccept on top of it.
 */
package br.com.obvono.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The main screen: the map at page 0 and the camera grid at page 1.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        final ViewPager pager = findViewById(R.id.main_pager);
        // Both fragments are created once, and getItem hands back these same instances on every
        // call.
        final Fragment[] pages = {new MapFragment().setViewPager(pager), new FragmentGridMain()};
        // This constructor tells each page through setUserVisibleHint when it is shown.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Page 1 is the grid, so the screen opens on the cameras rather than the map.
        pager.setCurrentItem(1);

        UserLogado userLogado = ((App) getApplication()).getUserLogado();
        // Boolean.TRUE.equals treats a null flag as false, as it does a missing user.
        if (userLogado != null && Boolean.TRUE.equals(userLogado.getHasToAcceptTerms())) {
            startActivity(new Intent(this, TermsUserAccept.class));
        }
    }
}
