// Stand-in for the AIHelp customer-support service (not served): the regions it may publish in.
package net.aihelp.config.enums;

public enum PublishCountryOrRegion { IN }
