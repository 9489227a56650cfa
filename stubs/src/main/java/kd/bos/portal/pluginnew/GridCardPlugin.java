/*
 * Stand-in for the platform's home-page (portal) card plug-in base.
 */
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GridCardPlugin extends AbstractFormPlugin {
}
