// Stand-in for a Horologist part that no registry serves: a chip with a label and an icon.
package com.google.android.horologist.base.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.wear.compose.material.Chip
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

@Composable
fun StandardChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    Chip(
        label = { Text(label) },
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        icon = icon?.let { { Icon(imageVector = it, contentDescription = null) } },
    )
}
