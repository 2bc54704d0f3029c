/*
 * Checks how PermissionRequester sums up permission states as ALL_GRANTED, PARTIAL_GRANTED or
 * DENIED, both from the system's grants, set through Robolectric's shadow application, and from
 * the int array of a permission request's result. The answer depends on which permissions are
 * passed to each check, while anyGranted and allGranted look at the permissions the requester was
 * built with.
 */
package app.permissions

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import app.permissions.PermissionRequester.PermissionResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {

    private val camera = Manifest.permission.CAMERA
    private val audio = Manifest.permission.RECORD_AUDIO

    @Test
    fun grantedPermissionsAreAllPartialOrDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera)
        val requester = PermissionRequester(camera, audio)

        // Only camera, of the requester's two permissions, is granted: checking camera alone gives
        // PARTIAL_GRANTED, checking camera and audio together gives DENIED, and a requester
        // holding just camera gives ALL_GRANTED for the same check.
        assertEquals(PermissionResult.PARTIAL_GRANTED, requester.checkPermissions(camera))
        assertEquals(PermissionResult.DENIED, requester.checkPermissions(camera, audio))
        assertEquals(PermissionResult.ALL_GRANTED, PermissionRequester(camera).checkPermissions(camera))
        assertEquals(true, requester.anyGranted())
        assertEquals(false, requester.allGranted())
    }

    @Test
    fun resultsPairWithThePermissionsByIndex() {
        val requester = PermissionRequester(camera, audio)

        // Results pair with the requester's permissions by index, camera first and audio second.
        // With camera denied and audio granted, naming audio gives PARTIAL_GRANTED and naming
        // camera gives DENIED. An empty result array does not count as all granted.
        assertEquals(PermissionResult.ALL_GRANTED, requester.checkResults(intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED)))
        assertEquals(PermissionResult.PARTIAL_GRANTED, requester.checkResults(intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED), audio))
        assertEquals(PermissionResult.DENIED, requester.checkResults(intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED), camera))
        assertEquals(false, requester.allResultsGranted(intArrayOf()))
    }

    @Test
    fun eitherLocationPermissionGrantsLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val requester = PermissionRequester(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Only coarse location is granted, yet the check with no arguments over fine and coarse
        // gives ALL_GRANTED. A requester with fine alone, checked for fine, gives DENIED.
        assertEquals(PermissionResult.ALL_GRANTED, requester.checkLocationPermissions())
        assertEquals(PermissionResult.DENIED, PermissionRequester(Manifest.permission.ACCESS_FINE_LOCATION).checkLocationPermissions(Manifest.permission.ACCESS_FINE_LOCATION))
    }
}
