// Loads one page of a grid endpoint's JSON ({rows, total}) into a table: one column per property;
// link(row) may give a row's link. Paging by the grid's "page" and "rows" parameters.
function loadGrid(tableId, url, link, page) {
  page = page || 1;
  var size = document.getElementById('pageSize') ? document.getElementById('pageSize').value : 10;
  fetch(url + (url.indexOf('?') < 0 ? '?' : '&') + 'page=' + page + '&rows=' + size)
    .then(function (r) { return r.json(); })
    .then(function (data) {
      var table = document.getElementById(tableId), rows = data.rows || [], html = '';
      if (rows.length) {
        html += '<tr>' + Object.keys(rows[0]).map(function (k) { return '<th>' + k + '</th>'; }).join('') + '<th></th></tr>';
      }
      rows.forEach(function (row) {
        html += '<tr>' + Object.keys(row).map(function (k) { return '<td>' + (row[k] == null ? '' : row[k]) + '</td>'; }).join('')
          + '<td>' + (link ? '<a href="' + link(row) + '">open</a>' : '') + '</td></tr>';
      });
      table.innerHTML = html;
      table.setAttribute('data-total', data.total);
      var pager = document.getElementById(tableId + 'Pager');
      if (pager) {
        pager.innerHTML = (page > 1 ? '<a href="#" id="' + tableId + 'Prev">previous</a> ' : '') + 'page ' + page
          + (rows.length == size ? ' <a href="#" id="' + tableId + 'Next">next</a>' : '');
        var prev = document.getElementById(tableId + 'Prev'), next = document.getElementById(tableId + 'Next');
        if (prev) prev.onclick = function () { loadGrid(tableId, url, link, page - 1); return false; };
        if (next) next.onclick = function () { loadGrid(tableId, url, link, page + 1); return false; };
      }
    });
}
function removeJerk() { location.reload(); }
function changeSite() { location = location.pathname + '?siteID=' + document.getElementById('sites').value; }
function q(v) { return encodeURIComponent(v == null ? '' : v); }
