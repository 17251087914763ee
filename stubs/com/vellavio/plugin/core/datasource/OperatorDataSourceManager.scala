// Stand-in for the host platform's operator SDK: handed to onPlacement; no member is called.
package com.vellavio.plugin.core.datasource

class OperatorDataSourceManager
