/*
 * Tracks the device position by registering itself as the listener of the GPS provider, the
 * network provider or both, depending on the granted permissions and on which providers are
 * enabled. The constructor seeds the position from the last known location, and each later update
 * replaces it. Callers read latitude and longitude, can ask whether any provider was usable, and
 * end all updates with stopUsingGPS. When no provider is usable, showSettingsAlert offers to open
 * the location settings.
 */
package br.com.jalsavex.myapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public class GPSTracker implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Turns true once any permitted provider is enabled, even before a position arrives, and
     * nothing here sets it back to false.
     */
    private boolean canGetLocation = false;
    /**
     * Newest position from either provider, or null until the first one is known.
     */
    private Location location;

    /**
     * requestLocationUpdates without a Looper delivers callbacks on the calling thread's looper,
     * so this must be built on a thread that has one, such as the main thread.
     */
    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Fine permission implies coarse access, so aproximada is true whenever fina is. With
        // neither permission no provider is registered and canGetLocation stays false.
        boolean fina = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean aproximada = fina || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // GPS first; the network position is used while GPS has none
        if (fina) usarProvedor(LocationManager.GPS_PROVIDER);
        if (aproximada) usarProvedor(LocationManager.NETWORK_PROVIDER);
    }

    private void usarProvedor(String provedor) {
        // A disabled provider is skipped entirely, so canGetLocation becomes true only if another
        // permitted provider is enabled.
        if (!locationManager.isProviderEnabled(provedor)) return;
        canGetLocation = true;
        // Updates come at a minimum interval of 60000 ms and a minimum movement of 10 metres.
        locationManager.requestLocationUpdates(provedor, 60000, 10, this);
        // Since GPS runs first, its last known position wins. The network one fills in only when
        // GPS had none, e.g. GPS null and network at -23.5, -46.6 gives that network point.
        if (location == null) location = locationManager.getLastKnownLocation(provedor);
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no position yet this returns 0, which callers cannot tell apart from a real reading
        // at 0 degrees.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        // AlertDialog needs a Context that can show windows, such as an Activity. The positive
        // button opens the location source settings, and the negative one only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Localização desativada")
                .setMessage("Ative a localização nas configurações do aparelho.")
                .setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void stopUsingGPS() {
        // One call removes both providers' updates, because both were registered with this same
        // listener.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each report from either provider replaces the last one, so the newest wins whatever its
        // accuracy.
        this.location = location;
    }

    // abstract in LocationListener before API 30
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
